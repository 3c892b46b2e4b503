/*
 * Feeds chat messages from a caller-supplied list into a ListView and picks one of two bubble
 * layouts for each row from the message's user type. Rows are recycled per view type, and each
 * keeps a ViewHolder tag that caches the message TextView. The add methods change the shared list
 * and then call notifyDataSetChanged so the list redraws.
 */
package com.dalnetix.providerchina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnetix.providerchina.R;
import com.dalnetix.providerchina.beans.response.ChatMsgSendResponseBean;

import java.util.List;

@Deprecated
public class ChatAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_SELF = 0;
    private static final int VIEW_TYPE_OTHER = 1;

    private Context mContext;
    /**
     * The constructor stores the caller's list without copying it, so every added message also
     * appears in the caller's list.
     */
    private final List<ChatMsgSendResponseBean.ResultEntity> mChatList;

    public ChatAdapter(Context context, List<ChatMsgSendResponseBean.ResultEntity> chatList) {
        mChatList = chatList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mChatList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation uses the parent's context, which replaces the one given to the constructor.
        mContext = parent.getContext();
        // getViewTypeCount returns 2 and getItemViewType separates self rows from other rows, so
        // ListView only hands back a recycled convertView whose layout matches this position's
        // type.
        if (convertView == null) {
            if (VIEW_TYPE_OTHER == getItemViewType(position)) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.other_chat_cell_layout,
                        parent,
                        false);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.self_chat_cell_layout,
                        parent,
                        false);
            }
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ChatMsgSendResponseBean.ResultEntity chatObj = mChatList.get(position);
        viewHolder.chatText.setText(chatObj.getChat_message());
        return convertView;
    }


    public void addItems(List<ChatMsgSendResponseBean.ResultEntity> list) {
        mChatList.addAll(list);
        notifyDataSetChanged();
    }

    public void addEarlierItems(List<ChatMsgSendResponseBean.ResultEntity> list) {
        // Inserting at index 0 keeps the earlier batch in its given order ahead of the existing
        // messages; for example, batch [a,b] added to [c] gives [a,b,c].
        mChatList.addAll(0, list);
        notifyDataSetChanged();
    }

    public void addItem(ChatMsgSendResponseBean.ResultEntity resultEntity) {
        mChatList.add(resultEntity);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // user_type is compared ignoring case, so "d" also selects the self layout, and every
        // other value selects the other layout; user_type must not be null.
        if (mChatList.get(position).getUser_type().equalsIgnoreCase("D")) //own message
            return VIEW_TYPE_SELF;
        else
            return VIEW_TYPE_OTHER;
    }

    class ViewHolder {

        TextView chatText;

        public ViewHolder(View view) {
            chatText = view.findViewById(R.id.activity_chat_tv);
        }
    }
}
