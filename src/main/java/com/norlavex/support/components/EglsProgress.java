/*
 * Shows a modal progress dialog with a ripple animation, an optional title and message, and a
 * percentage label. The layout is inflated lazily on the first show(): setters called before that
 * only store text and flags for init() to apply, while later calls update the views directly.
 * Percentages pass through a static Handler to a static TextView, and setProgress() posts only
 * values that do not exceed the limit set with setMax(). dismiss() stops the animation and resets
 * max, cancelability and the percentage flag, but keeps the inflated layout for reuse.
 */
package com.norlavex.support.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlavex.support.R;
import com.norlavex.support.anim.view.RippleProgressView;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

/**
 * $类组件$: 进度框
 * 
 */
public class EglsProgress extends Dialog{
     /**
      * Starts at 0, so without setMax() only progress values of 0 or below are shown; after
      * setMax(100), setProgress(42) displays 42%.
      */
     private int max = 0;
     
     /** 是否可以点击返回键取消 */
     private boolean isCancelable	= true;
     
     /** 点击对话框以外区域是否取消 */
     private boolean isCanceledOnTouchOutside = true;
     
     /** 是否显示进度百分比 */
     private boolean isVisibleProgress = true;
     
     /**
      * Static and shared by every instance; each init() overwrites it, so the handler updates
      * whichever dialog was inflated last.
      */
     private static TextView tvProgress;
     private RippleProgressView rippleBackground;
     
     private Context mContext;
     
     private String message;
     
     private View progressLayout = null;
     
     /**
      * The no-argument Handler binds to the looper of the thread that first loads this class;
      * msg.what carries the percentage.
      */
     private static Handler handler = new Handler(){

 		@Override
         public void handleMessage(Message msg) {
             if (tvProgress != null) {
                 tvProgress.setText(msg.what + "%");
             }
         }
     };
     
     private int progress = 0;
     
     private String title;
     
     public EglsProgress(Context context) {
         super(context, R.style.EglsTheme_Dialog);
         
         this.mContext = context;
     }
    
     /**
      * Inflates the layout once, lazily from show(). Before that, setMessage and setTitle only
      * keep their text, which init() then shows.
      */
     private void init() {
    	 
    	 LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	 
    	 progressLayout = inflater.inflate(R.layout.egls_support_progress_layout, null);
    	 
    	 this.addContentView(progressLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	 
         tvProgress = (TextView) progressLayout.findViewById(R.id.textProgress);
         
         // Looked up on the dialog rather than on progressLayout, which works because
         // addContentView above has already attached the layout.
         rippleBackground = (RippleProgressView) findViewById(R.id.rippleBackground);
         
         rippleBackground.setRippleRed(255);
         
         rippleBackground.setRippleGreen(255);
         
         rippleBackground.setRippleBlue(255);
         
         // The visibility flag, title and message are read here only once, since init() runs only
         // while progressLayout is null; a null title or message hides its view, while an empty
         // one is shown as empty text.
         if(isVisibleProgress){
        	 
        	 tvProgress.setVisibility(View.VISIBLE);
        	 
         }else{
        	 
           tvProgress.setVisibility(View.INVISIBLE);
        	 
         }
         
         if(title != null){
        	 
        	 ((TextView) progressLayout.findViewById(R.id.title)).setText(title);
        	 
         }else{
        	 
        	 progressLayout.findViewById(R.id.title).setVisibility(View.GONE);
        	 
         }
         
         if(message != null){
        	 
        	 ((TextView) progressLayout.findViewById(R.id.message)).setText(message);
        	 
         }else{
        	 
        	 progressLayout.findViewById(R.id.message).setVisibility(View.GONE);
        	 
         }
         
         // Applies the stored flags, so setCancelable() and setCanceledOnTouchOutside() calls made
         // before show() take effect here.
         setCancelable(isCancelable);
         setCanceledOnTouchOutside(isCanceledOnTouchOutside);
         setContentView(progressLayout);
     }
    
     /** 关闭进度框 */
     public void dismiss(){
    	 
    	 super.dismiss();
    	 
    	 if(rippleBackground != null){
    		 
    		 rippleBackground.stop();
    		 
    	 }
    	 
    	 // These resets last until changed again: after dismiss() only progress values up to 1 are
    	 // posted and Back no longer cancels. The hidden-percentage flag is not applied on the
    	 // next show(), because init() does not run again.
    	 setMax(1);
    	 
    	 setCancelable(false);
    	 
    	 setVisibleProgress(false);
     }
     
     /** 显示取消 */
     public void displayCancel(){
    	 
    	 if(rippleBackground != null){
    		 
    		 rippleBackground.cancel();
    		 
    	 }
     }
     
     /** 显示错误 */
     public void displayError(){
    	 
    	 if(rippleBackground != null){
    		 
    		 rippleBackground.error();
    		 
    	 }
     }
     
     /** 显示成功 */
     public void displayFinish(){
    	 
    	 if(rippleBackground != null){
    		 
    		 rippleBackground.finish();
    		 
    	 }
     }
        
     /** 进度框是否可以通过返回键取消 */
     public void setCancelable(boolean isCancelable){
    	 
    	 this.isCancelable = isCancelable;
    	 
    	 super.setCancelable(this.isCancelable);
     }
     
     public void setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside){
    	 
    	 this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
    	 
    	 super.setCanceledOnTouchOutside(this.isCanceledOnTouchOutside);
    	 
     }
     
     public void setMax(int max){
    	 
    	 this.max=max;
    	 
     }
     
     public void setMessage(int messageId){
    	 
    	 message = (String) mContext.getText(messageId);
    	 
    	 // Before show() only the text is stored; once the layout exists, any value
    	 // FormatUtil.isEmpty rejects hides the view.
    	 if(progressLayout == null){
    		 
    		 return;
    		 
    	 }
    	 
    	 if(FormatUtil.isEmpty(this.message)){
    		 
    		 progressLayout.findViewById(R.id.message).setVisibility(View.GONE);
    		 
    	 }else{
    		 
    		 ((EglsAutoScaleMinSizeTextView) progressLayout.findViewById(R.id.message)).setText(message);
    		 
    		 progressLayout.findViewById(R.id.message).setVisibility(View.VISIBLE);
    		 
    	 }
     }
     
     public void setMessage(String message){
    	 
    	 this.message = message;
    	 
    	 if(progressLayout == null){
    		 
    		 return;
    		 
    	 }
    	 
    	 if(FormatUtil.isEmpty(this.message)){
    		 
    		 progressLayout.findViewById(R.id.message).setVisibility(View.GONE);
    		 
    	 }else{
    		 
    		 ((EglsAutoScaleMinSizeTextView) progressLayout.findViewById(R.id.message)).setText(this.message);
    		 
    		 progressLayout.findViewById(R.id.message).setVisibility(View.VISIBLE);
    		 
    	 }
     }
     
     public void setProgress(int progress){
    	 
    	 this.progress = progress;
    	 
    	 // Values above max are stored but not posted: with max 1 after dismiss(), setProgress(50)
    	 // leaves the label unchanged.
    	 if( this.progress<=max){
    		 
    		 handler.sendEmptyMessage( this.progress );
    		 
    	 }
     }
     
     public void setTitle(int titleId){
    	 
    	 title = (String) mContext.getText(titleId);
    	 
    	 // Same deferral as setMessage: before show() only the text is kept for init().
    	 if(progressLayout == null){
    		 
    		 return;
    		 
    	 }
    	 
    	 if(FormatUtil.isEmpty(this.title)){
    		 
    		 progressLayout.findViewById(R.id.title).setVisibility(View.GONE);
    		 
    	 }else{
    		 
    		 ((TextView) progressLayout.findViewById(R.id.title)).setText(title);
    		 
    		 progressLayout.findViewById(R.id.title).setVisibility(View.VISIBLE);
    	 
    	 }
     }
     
     public void setTitle(String title){
    	 
    	 this.title = title;
    	 
    	 if(progressLayout == null){
    		 
    		 return;
    		 
    	 }
    	 
    	 if(FormatUtil.isEmpty(this.title)){
    		 
    		 progressLayout.findViewById(R.id.title).setVisibility(View.GONE);
    		 
    	 }else{
    		 
    		 ((TextView) progressLayout.findViewById(R.id.title)).setText(this.title);
    		 
    		 progressLayout.findViewById(R.id.title).setVisibility(View.VISIBLE);
    		 
    	 }
     }
     
     /**
      * Takes effect only before the first show(), since only init() reads it.
      */
     public void setVisibleProgress(boolean isVisibleProgress){
    	 
    	 this.isVisibleProgress = isVisibleProgress;
    	 
     }
    
     public void show() {
    	 
         // Without a context nothing is shown, since init() needs mContext for the inflater.
         if (mContext != null) {
        	 
             // A dismissed instance keeps progressLayout, so showing it again does not re-run init().
             if (progressLayout == null) {
            	 
                 init();
                 
             }
             super.show();
         }
     }
 }
