/*
 * Builds a confirmation dialog warning that a minor's ID number brings limits on play and payment.
 * Callers set optional positive and negative listeners on the Builder, then call create. create
 * inflates the layout by resource name through ResUtil, renders the HTML message, and wires a
 * button only if its listener was set.
 */
package cn.obvifen.sdk.RealView;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.obvifen.sdk.common.utils.ResUtil;

public class TeenagerConfirmDialog extends Dialog {

	public TeenagerConfirmDialog(Context context) {
		super(context);
	}

    public TeenagerConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

	public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(
                DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(
                DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }
        
        /**
         * Style, layout and view ids are looked up by name at run time, so each named resource
         * must exist in the app's resources. The layout is inflated with no parent, which is the
         * case this lint suppression covers.
         */
        @SuppressLint("InflateParams")
		public TeenagerConfirmDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final TeenagerConfirmDialog dialog = new TeenagerConfirmDialog(context, ResUtil.getStyleId(context,"TeenagerConfirmDialog"));
            View layout = inflater.inflate(ResUtil.getLayoutId(context,"obvifen_teenager_confirm_layout"), null);
            TextView tipmess = (TextView) layout.findViewById(ResUtil.getId(context,"teenager_confirm_message"));
            // The font tag makes the limit clause red once Html.fromHtml parses it; passing the
            // raw string to setText would show the tags as text.
            String tipstr = "您填写的身份证号为未成年，根据文化部门规定将受到防沉迷保护限制，<font color='#FF0000'>游戏收益和充值金额将受到限制</font>，是否确认提交？";
            tipmess.setText(Html.fromHtml(tipstr));
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Back presses and outside taps cannot close the dialog, so it stays open until a
            // button listener dismisses it; a button with no listener does nothing.
            dialog.setCancelable(false);
            // set the confirm button
            if(positiveButtonClickListener != null){
            	((Button) layout.findViewById(ResUtil.getId(context,"teenager_confirm_yes")))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The listener receives the dialog itself so it can dismiss it, because
                        // nothing here dismisses it automatically.
                        positiveButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
          

            // set the cancel button
            if(negativeButtonClickListener != null){
            	((Button) layout.findViewById(ResUtil.getId(context,"teenager_confirm_no")))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
      
              
            // The dialog is returned without being shown; the caller must call show.
            return dialog;
        }
    }
}
