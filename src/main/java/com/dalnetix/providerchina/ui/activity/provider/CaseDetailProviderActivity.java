/*
 * Shows one case to a provider or a driver, using the case_history_id passed in the launching
 * Intent. getData asks ProviderManager for the case and, in its callback, fills the layout, stores
 * case_id and case_history_id in shared prefs, and picks which action rows are visible from the
 * user role and the case "step". getData runs on every onResume, on the refresh menu item, after
 * an ETA is submitted and after a driver change, so each of these redraws the screen from fresh
 * server data. setEvent wires the accept and reject buttons once. The refuse and cancel dialogs
 * are created on first use and then reused.
 */
package com.dalnetix.providerchina.ui.activity.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.base.BaseActivity;
import com.dalnetix.providerchina.ui.activity.CancelCaseDialog;
import com.dalnetix.providerchina.ui.activity.driver.PicViewActivity;
import com.dalnetix.providerchina.ui.activity.extra_expenses.ExtraExpenseActivity;
import com.dalnetix.providerchina.utils.DialogUtils;
import com.dalnetix.providerchina.utils.PrefUtils;
import com.dalnetix.providerchina.utils.StringUtil;
import com.dalnetix.providerchina.utils.Utility;

public class CaseDetailProviderActivity extends BaseActivity {

    private Context mContext;
    private ProviderManager mProviderManager;
    /**
     * Key for every server call made here; it comes only from the Intent extra and never changes
     * afterwards.
     */
    private String case_history_id;
    /**
     * Filled from the case_id field of the response, so it stays null until the first getData
     * callback has run.
     */
    private String caseId;
    private TextView mTxtStatus;
    private CancelCaseDialog mCancelCaseDialog;
    private ProviderRefuseDialog mDialog;
    /**
     * Set true when the case's service_type is "RSR" and forwarded to PicViewActivity.
     */
    private boolean isRsR = false;
    /**
     * Starts as "1" and is overwritten from case_is_online on each load. The step-20 branch
     * compares it with "1" to decide whether a driver may be dispatched.
     */
    private String caseIsOnline = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_detail_provider);
        setupToolbar(R.drawable.back_arrow, "案件详情");

        mContext = this;
        mProviderManager = new ProviderManager(this);
        // Must be present; getData sends it to the server and also shows it as the visible case
        // number.
        case_history_id = getIntent().getStringExtra("case_history_id");
        mTxtStatus = findViewById(R.id.txt_status);

        // Wiring is done here, before any data arrives. The reject dialog captures caseId when it
        // is first built, while the accept path reads the ids back from prefs when clicked.
        setEvent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    /**
     * Loading here rather than in onCreate means the screen refreshes each time the user returns
     * from the dispatch, cancel or photo screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            getData();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the case and builds the whole screen inside the callback. Listeners set here replace
     * those from the previous load, so they always hold the latest response.
     */
    private void getData() {
        mProviderManager.getCaseDetailInfo(case_history_id, new ProviderManager.ICallback() {
            @Override
            public void invoke(final JSONObject res) {
                // A null result is treated as a failed load and closes the screen, instead of
                // leaving empty fields.
                if (res == null) {
                    finish();
                    return;
                }

                caseId = res.getString("case_id");
                caseIsOnline = res.getString("case_is_online");
                // The dialogs and screens started from here act on the case in the prefs.
                PrefUtils.setSharedPrefStringData(mContext, "case_id", caseId);
                PrefUtils.setSharedPrefStringData(mContext, "case_history_id", case_history_id);

                setText(R.id.txt_case_id, case_history_id);

                String charges = res.getString("charges");

                // The fee row is shown only when charges is non-empty; otherwise its layout
                // default stays in place.
                if (!StringUtil.isEmpty(charges)) {
                    findViewById(R.id.lin_fee).setVisibility(View.VISIBLE);
                    setText(R.id.txt_fee, charges);
                }

                // For "RSR" the rule row is hidden and the service type shows main and sub names
                // joined by "/". For other types the free-drag rule gets a suffix from
                // rescue_mode: "1" marks an accident vehicle and "0" a non-accident vehicle. An
                // empty value or any other code adds nothing.
                if (res.getString("service_type").equals("RSR")) {
                    isRsR = true;
                    findViewById(R.id.lin_rule).setVisibility(View.GONE);
                    setText(R.id.txt_service_type, res.getString("service_type_zh") + "/" + res.getString("sub_service_type_zh"));
                } else {
                    setText(R.id.txt_service_type, res.getString("service_type_zh"));
                    String case_type = res.getString("rescue_mode");
                    String c = "";
                    if (!StringUtil.isEmpty(case_type)) {
                        if (case_type.equals("1")) {
                            c = " (事故车)";
                        } else if (case_type.equals("0")) {
                            c = " (非事故车)";
                        }
                    }
                    setText(R.id.txt_free_km, res.getString("free_drag_rule") + c);
                }

                setText(R.id.txt_customer_name, res.getString("user_first_name") + " " + res.getString("user_last_name"));
                setText(R.id.txt_contract, res.getString("ex_contract_name"));
                String contact = res.getString("user_mobile_number");
                setText(R.id.txt_contact, contact);

                TextView txt_contact = findViewById(R.id.txt_contact);
                txt_contact.setTag(contact);
                // Only an 11-digit number gets the phone icon and tap-to-dial. The number is read
                // back from the view's tag when clicked.
                if (!StringUtil.isEmpty(contact) && contact.length() == 11) {
                    txt_contact.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.phone), null);
                    txt_contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utility.dialNumber(mContext, (String) view.getTag());
                        }
                    });
                }

                setText(R.id.txt_model, res.getString("make_name") + "-" + res.getString("model_name"));
                setText(R.id.txt_plate_no, res.getString("registeration_number"));
                setText(R.id.txt_location, res.getString("remote_address"));
                setText(R.id.txt_distance, res.getString("covered_distance"));

                // Each card row's parent container is revealed only when its field is non-empty,
                // so a missing card type or number leaves that row at its layout default.
                if (!StringUtil.isEmpty(res.getString("customer_card_type"))) {
                    View v = (View) findViewById(R.id.txt_card_type).getParent();
                    v.setVisibility(View.VISIBLE);
                    setText(R.id.txt_card_type, res.getString("customer_card_type"));
                }
                if (!StringUtil.isEmpty(res.getString("customer_card_no"))) {
                    View v = (View) findViewById(R.id.txt_last_four_number).getParent();
                    v.setVisibility(View.VISIBLE);
                    setText(R.id.txt_last_four_number, res.getString("customer_card_no"));
                }

                // RSR cases have no drop-off section. Other cases show the service type name and
                // the dealer address there.
                if (res.getString("service_type").equals("RSR")) {
                    findViewById(R.id.lin_rsr).setVisibility(View.GONE);
                } else {
                    setText(R.id.txt_drop_location_name, res.getString("service_type_zh"));
                    setText(R.id.txt_drop_location, res.getString("dealer_address1"));
                }

                setText(R.id.txt_money, res.getString("provider_price"));
                setText(R.id.txt_tools, res.getString("equipment_name"));
                findViewById(R.id.lin_status).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CaseInfoDetailActivity.class);
                        // Passes the history array as a JSON string, which CaseInfoDetailActivity
                        // parses back and lists row by row.
                        intent.putExtra("data", res.getJSONArray("service_history").toJSONString());
                        startActivity(intent);
                    }
                });
                mTxtStatus.setText(res.getString("service_status_name"));

                // Users without the is_provider flag get the driver view: photo and extra-expense
                // actions, with the money and driver rows hidden. The early return skips all
                // step-based provider controls below, including the change-driver listener.
                if (!PrefUtils.getSharedPrefBoolean(mContext, "is_provider")) {
                    findViewById(R.id.lin_for_driver).setVisibility(View.VISIBLE);
                    findViewById(R.id.lb_view_image).setOnClickListener(clickListener);
                    findViewById(R.id.lb_extra_expense).setOnClickListener(clickListener);
                    findViewById(R.id.lin_money).setVisibility(View.GONE);
                    findViewById(R.id.lin_driver).setVisibility(View.GONE);

                    return;
                }

                // With driver_info present, the row shows the driver's name, and tapping it dials
                // driver_phone_number stored in the tag.
                if (res.containsKey("driver_info")) {
                    findViewById(R.id.lin_driver).setVisibility(View.VISIBLE);
                    TextView txt_driver = findViewById(R.id.txt_driver);
                    txt_driver.setText(res.getJSONObject("driver_info").getString("driver_name"));
                    txt_driver.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.phone), null);
                    txt_driver.setTag(res.getJSONObject("driver_info").getString("driver_phone_number"));

                    txt_driver.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utility.dialNumber(mContext, (String) view.getTag());
                        }
                    });
                } else {
                    findViewById(R.id.lin_driver).setVisibility(View.GONE);
                }

                // 次状态
                final int caseStep = res.getInteger("step");
                // Step 10 is a new job, shown with the accept/reject buttons.
                if (caseStep == 10) {
                    findViewById(R.id.lin_accept_reject).setVisibility(View.VISIBLE);
                } else if (caseStep == 20) {
                    findViewById(R.id.lin_accept_reject).setVisibility(View.GONE);
                    findViewById(R.id.lin_change_status).setVisibility(View.GONE);
                    String driverId = res.getString("driver_id");
                    // An empty driver_id or "0" means no driver is assigned. The dispatch button
                    // appears only when the case is online ("1"); for offline cases the dispatch
                    // row is left as it is.
                    if (StringUtil.isEmpty(driverId) || driverId.equals("0")) {
                        // 可以派遣司机
                        if ("1".equals(caseIsOnline)) {
                            findViewById(R.id.lin_dispatch_driver).setVisibility(View.VISIBLE);
                            findViewById(R.id.lin_change_status).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.lb_dispatch_driver)).setText("派遣司机");
                            findViewById(R.id.lb_dispatch_driver).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(mContext, DispatchDriverActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        // 等待司机接单 / 取消案件
                        findViewById(R.id.lin_dispatch_driver).setVisibility(View.GONE);
                        // "案件已派遣，等待司机接单"
                        Toast.makeText(mContext, "案件已派遣，等待司机接单", Toast.LENGTH_SHORT).show();
                        ((TextView) findViewById(R.id.lb_dispatch_driver)).setText("取消案件");
                        findViewById(R.id.lb_dispatch_driver).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The cancel dialog is built once, with the ids current at that
                                // moment, and is shared with the step-30 handler. setByProvider is
                                // called before every show, and a successful submit closes this
                                // screen.
                                if (mCancelCaseDialog == null) {
                                    mCancelCaseDialog = new CancelCaseDialog(mContext, caseId, case_history_id, new CancelCaseDialog.ISubmitCallback() {
                                        @Override
                                        public void invoke() {
                                            finish();
                                        }
                                    });
                                }
                                mCancelCaseDialog.setByProvider();
                                mCancelCaseDialog.showDialog();
                            }
                        });
                        findViewById(R.id.lin_change_status).setVisibility(View.VISIBLE);
                    }
                } else if (caseStep == 30) {
                    // 可以取消案件
                    findViewById(R.id.lin_accept_reject).setVisibility(View.GONE);
                    findViewById(R.id.lin_dispatch_driver).setVisibility(View.GONE);
                    String caseIsOnline = res.getString("case_is_online");
                    if ("1".equals(caseIsOnline)) {
                        findViewById(R.id.lin_change_status).setVisibility(View.VISIBLE);
                        findViewById(R.id.lb_cancel_case).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCancelCaseDialog == null) {
                                    mCancelCaseDialog = new CancelCaseDialog(mContext, caseId, case_history_id, new CancelCaseDialog.ISubmitCallback() {
                                        @Override
                                        public void invoke() {
                                            finish();
                                        }
                                    });
                                }
                                mCancelCaseDialog.setByProvider();
                                mCancelCaseDialog.showDialog();
                            }
                        });
                    } else {
                        findViewById(R.id.lin_change_status).setVisibility(View.GONE);
                        findViewById(R.id.lb_cancel_case).setVisibility(View.GONE);
                    }

                } else if (caseStep == 40) {
                    findViewById(R.id.lin_accept_reject).setVisibility(View.GONE);
                    findViewById(R.id.lin_dispatch_driver).setVisibility(View.GONE);
                    findViewById(R.id.lin_change_status).setVisibility(View.GONE);
                    findViewById(R.id.lin_for_driver).setVisibility(View.VISIBLE);
                    findViewById(R.id.lb_view_image).setOnClickListener(clickListener);
                    findViewById(R.id.lb_extra_expense).setOnClickListener(clickListener);
                } else {
                    findViewById(R.id.lb_view_image).setOnClickListener(clickListener);
                    findViewById(R.id.lin_for_driver).setVisibility(View.VISIBLE);
                    findViewById(R.id.lin_accept_reject).setVisibility(View.GONE);
                    findViewById(R.id.lin_dispatch_driver).setVisibility(View.GONE);
                    findViewById(R.id.lin_change_status).setVisibility(View.GONE);
                }

                // Set on every provider load whatever the step. After confirmation it reassigns
                // using the ids saved to prefs above, then reloads the screen without looking at
                // the result.
                findViewById(R.id.lb_change_driver).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtils.showOkCancelDialog(mContext, "提示", "您确定要改派司机吗？", new DialogUtils.DialogListener() {
                            @Override
                            public void onOkClick() {
                                ProviderManager.changeDriver(mContext,
                                        PrefUtils.getSharedPrefString(mContext, "case_id"),
                                        PrefUtils.getSharedPrefString(mContext, "case_history_id"),
                                        new ProviderManager.ICallback() {
                                            @Override
                                            public void invoke(JSONObject result) {
                                                getData();
                                            }
                                        });
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                    }
                });
            }
        });


    }

    /**
     * Expects viewId to be a TextView in the current layout.
     */
    private void setText(int viewId, String text) {
        TextView t = findViewById(viewId);
        t.setText(text);
    }

    /**
     * Shared by the image and extra-expense buttons and routed by view id. PicViewActivity gets
     * the RSR flag and case_history_id, while ExtraExpenseActivity gets only
     * isFromHomeActivity=true.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.lb_view_image) {
                Intent intent = new Intent(mContext, PicViewActivity.class);
                intent.putExtra("isRsR", isRsR);
                intent.putExtra("case_history_id", case_history_id);
                startActivity(intent);
            } else if (view.getId() == R.id.lb_extra_expense) {
                Intent intent = new Intent(mContext, ExtraExpenseActivity.class);
                intent.putExtra("isFromHomeActivity", true);
                startActivity(intent);
            }
        }
    };

    /**
     * Reject reuses one ProviderRefuseDialog and closes the screen once the refusal is submitted.
     * Accept builds a new ETADialog on each click from the ids in prefs and reloads the case after
     * submission, so the step-10 buttons give way to the next state.
     */
    private void setEvent() {
        findViewById(R.id.new_job_reject_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mDialog == null) {
                    mDialog = new ProviderRefuseDialog(mContext, caseId, case_history_id, new ProviderRefuseDialog.ISubmitCallback() {
                        @Override
                        public void invoke() {
                            finish();
                        }
                    });
                }
                mDialog.showDialog();
            }
        });

        findViewById(R.id.new_job_accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ETADialog d = new ETADialog(mContext,
                        PrefUtils.getSharedPrefString(mContext, "case_id"),
                        PrefUtils.getSharedPrefString(mContext, "case_history_id"),
                        new ETADialog.ISubmitCallback() {
                            @Override
                            public void invoke() {
                                getData();
                            }
                        });

                d.showDialog();
            }
        });
    }
}
