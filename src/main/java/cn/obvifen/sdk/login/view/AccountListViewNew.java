/*
 * Shows the phone numbers in CommMessage.sFindPhoneList as a list on a secondary page. Tapping a
 * number stores it in CommMessage.sFindUser, pops this view and pushes a ResetPassView. The back
 * icon only pops this view. The adapter is built after initView, so list_item already exists when
 * setAdapter runs.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.utils.CommMessage;

public class AccountListViewNew extends BaseView{
  
    /** 上下文*/
    private Context mContext;
    private ListView list_item;
    private IActivityManager activityMgr;
    private Activity ownerActivity;
    private TextView list_item_null;
    private ImageView obvifen_back;
    
    public AccountListViewNew(Activity cActivity,IActivityManager actMgr){
        super(cActivity.getBaseContext(), ResUtil.getLayoutId(
                cActivity.getBaseContext(), "obvifen_acclist"));
        mContext = cActivity.getBaseContext();
        activityMgr = actMgr;
        ownerActivity = cActivity;
        initView();
        // initView has to run first: list_item is still null until initView looks it up with
        // findViewById.
        PhoneListAdapter phoneListAdapter= new PhoneListAdapter();
        list_item.setAdapter(phoneListAdapter);
    }
    private void initView() {
        list_item_null = (TextView) findViewById(ResUtil.getId(mContext, "list_item_null"));
        list_item_null.setVisibility(View.INVISIBLE);
        list_item = (ListView) findViewById(ResUtil.getId(mContext, "list_item"));
        obvifen_back = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_back"));
        list_item.setVisibility(View.VISIBLE);
        list_item_null.setVisibility(View.INVISIBLE);
        obvifen_back.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Resource ids are looked up by name through ResUtil at runtime, so the clicked id is
        // compared with the looked-up value rather than with a constant.
        if(v.getId()==ResUtil.getId(mContext, "obvifen_back")){//从二级页面返回上一页面
            activityMgr.NewpopViewFromStack();
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    private class PhoneListAdapter extends ArrayAdapter<String>{
        private PhoneListAdapter(){
            super(mContext,ResUtil.getLayoutId(mContext, "obvifen_acclistadapter"),CommMessage.sFindPhoneList);
        }     
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A non-null convertView is a recycled row and is reused as it is. New rows are
            // inflated with attachToRoot false, so they take the parent's layout params without
            // being added to it twice.
            if(convertView == null){
                LayoutInflater inflater = ownerActivity.getLayoutInflater();
                rowView = inflater.inflate(ResUtil.getLayoutId(mContext, "obvifen_acclistadapter"), parent,false);
            }
            final TextView tv = (TextView) rowView.findViewById(ResUtil.getId(mContext,"phonetext"));
            tv.setText(getItem(position));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //设置全局CommMessage的sFindUser，以方便跳转到ResetPassView时把值传过去
                    CommMessage.sFindUser=tv.getText().toString();
                    // This list is popped before ResetPassView is pushed, so the reset page takes
                    // the list's place on the view stack instead of sitting above it.
                    activityMgr.NewpopViewFromStack();
                    activityMgr.pushViewToStack(new ResetPassView(ownerActivity, activityMgr));
                }
            });
            return rowView;
        }   
    }
 }
