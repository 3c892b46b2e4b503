package com.dalnetix.providerchina.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.contract.FragmentInteractionContract;

/**
 * A pad to sign on. "确定" hands the signature to the host screen as the tag of the
 * signature_button view; typeWho says who signs (1 customer, 2 provider).
 */
public class SignatureDialogFragment extends DialogFragment {
    public int typeWho;
    private SignatureView signatureView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_signature, container, false);
        signatureView = new SignatureView(getContext());
        ((FrameLayout) view.findViewById(R.id.signature_pad)).addView(signatureView);
        getDialog().setTitle(typeWho == 2 ? "服务商签名" : "客户签名");
        view.findViewById(R.id.signature_clear).setOnClickListener(v -> signatureView.clear());
        view.findViewById(R.id.signature_button).setOnClickListener(v -> {
            if (signatureView.path.isEmpty()) return;
            v.setTag(signatureView.toBitmap());
            ((FragmentInteractionContract) getActivity()).onFragmentInteraction(SignatureDialogFragment.class, v);
            dismiss();
        });
        return view;
    }

    private static class SignatureView extends View {
        final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
            setBackgroundColor(Color.WHITE);
        }

        void clear() {
            path.reset();
            invalidate();
        }

        Bitmap toBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) path.moveTo(event.getX(), event.getY());
            else path.lineTo(event.getX(), event.getY());
            invalidate();
            return true;
        }
    }
}
