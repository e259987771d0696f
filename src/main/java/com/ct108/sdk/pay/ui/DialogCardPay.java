/*
 * Collects a prepaid card number, password and image verification code in a dialog, then hands
 * them to the shared payment flow. The constructor inflates the layout and wires every listener
 * once. Each show() then builds a new dialog around that layout and requests a verification image;
 * the key returned with the image is stored, and getCardInfo() later packs it with the typed
 * fields. checkPayInfo() validates the same fields and writes any problem to the error text view.
 * After a failed payment, the listener from getFailedUIListener() fetches a new image and clears
 * the typed code, so the next attempt uses a new image and key.
 */
package com.ct108.sdk.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.sdk.PayCardInfo;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.UnicodeHelper;
import com.ct108.sdk.pay.Ct108PayActivity;
import com.ct108.sdk.pay.PayDialog;
import com.ct108.sdk.pay.PayMethod;
import com.ct108.sdk.pay.PayUtility;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;

import java.util.HashMap;

/**
 *充值卡界面
 */
public class DialogCardPay extends PayDialog implements View.OnClickListener {
	   /**
	    * Set by each show() and cleared by close().
	    */
	   private Dialog dialog;
	   private Ct108PayActivity payActivity;    
	   private EditText cardId;
	   private EditText cardPassword;
	   private EditText cardVerifyCode;
	   private ImageView verifyImage;
	   private ImageButton cardIDClear;
	   private ImageButton cardPasswordClear;
	   /**
	    * Resource ids of the two clear buttons, kept so onClick can match them without looking the
	    * names up again.
	    */
	   private int id_cardIDclear;
	   private int id_cardPasswordclear;
	   private LinearLayout paylayout;
	   private TextView errortext;
	   /**
	    * Key returned with the latest verification image. It stays null until a fetch succeeds,
	    * and getCardInfo() sends whatever value it holds.
	    */
	   private String verifyCodeKey=null;  
	    public DialogCardPay(Ct108PayActivity activity)
	    {
	    	payActivity = activity;
	      // init() runs once per instance, so show() only wraps the already-built layout in a
	      // dialog.
	      this.init();
	    }
	   
	    public void init()
	    {
	        // Every view and layout is found by resource name through PackageUtils, so each lookup
	        // depends on the names used in the layout file.
	        paylayout = (LinearLayout)LayoutInflater
	    	.from(payActivity).inflate(
	    			PackageUtils.getIdByName(payActivity, "layout", "ctyct108_fragment"),null);	
			paylayout.findViewById(PackageUtils.getIdByName(payActivity, "id", "pay_now")).setOnClickListener(this);
			paylayout.findViewById(PackageUtils.getIdByName(payActivity, "id", "back")).setOnClickListener(this);
			verifyImage= (ImageView) paylayout.findViewById(PackageUtils.getIdByName(payActivity, "id", "acquire_verify_image"));
			verifyImage.setOnClickListener(this);
			this.cardId = (EditText)paylayout.findViewById(PackageUtils.getIdByName(payActivity, "id", "cardId"));
			this.cardPassword = (EditText)paylayout.findViewById(PackageUtils.getIdByName(payActivity, "id", "password"));
			this.cardVerifyCode = (EditText)paylayout.findViewById(PackageUtils.getIdByName(payActivity, "id", "verify_code"));
			this.id_cardIDclear=PackageUtils.getIdByName(payActivity, "id", "cardId_clear");
			this.cardIDClear = (ImageButton)paylayout.findViewById(this.id_cardIDclear);
			this.cardIDClear.setOnClickListener(this);
			this.id_cardPasswordclear=PackageUtils.getIdByName(payActivity, "id", "cardPassword_clear");
			this.cardPasswordClear = (ImageButton)paylayout.findViewById(this.id_cardPasswordclear);
			this.cardPasswordClear.setOnClickListener(this);
			this.errortext = (TextView)paylayout.findViewById(PackageUtils.getIdByName(payActivity, "id", "errorLogin"));
			
			
			cardId.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The clear button shows only while the field is focused and non-empty; losing
					// focus always hides it.
					if (hasFocus && (!cardId.getText().toString().equals(""))) {
						cardIDClear.setVisibility(View.VISIBLE);
					} else {
						cardIDClear.setVisibility(View.GONE);
					}
				}	
			});
			
			cardId.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s) {
					// This check ignores focus: any non-empty text shows the clear button. For
					// example, typing "1" shows it, and deleting back to empty hides it.
					if (cardId.getText().toString().equals("")) {
						cardIDClear.setVisibility(View.GONE);
					} else {
						cardIDClear.setVisibility(View.VISIBLE);
					}
					
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
				}
			});

			cardPassword.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Same rule as for the card number: the button is visible only while the field
					// is focused and non-empty.
					if (hasFocus && (!cardPassword.getText().toString().equals(""))) {
						cardPasswordClear.setVisibility(View.VISIBLE);
					} else {
						cardPasswordClear.setVisibility(View.GONE);
					}
				}
			});
			
			cardPassword.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s) {
					if (cardPassword.getText().toString().equals("")) {
						cardPasswordClear.setVisibility(View.GONE);
					} else {
						cardPasswordClear.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}
			});

	    }
	    
	    public void show()
	    {
	        // A new dialog is made on every show(). Its dismiss listener tells the activity the
	        // pay dialog has closed, however it was closed.
	        dialog = PayUtility.createAlertDialog(payActivity, paylayout);    	
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					payActivity.PayDialogClosed();
				}
			});
	       	dialog.show();	  
	       	
	      // Each show() fetches a new image and key.
	      doGetVerifyImage(verifyImage);
	    }
	    
	    public boolean checkPayInfo()
	    {
	        boolean check = false; 	   
	    	String cardId = this.cardId.getText().toString();
	    	String cardPassword = this.cardPassword.getText().toString();
	    	String cardVerifyCode = this.cardVerifyCode.getText().toString();	    	
	    	// All three fields must be non-empty. Only the card number and password then go
	    	// through the UTF-8 check; the verification code does not. For example, "123", "",
	    	// "4567" fails here with the empty-field message and returns false.
	    	if ((!cardId.equals("") && !cardPassword.equals("") && !cardVerifyCode.equals(""))) {
				if (!UnicodeHelper.isUTF8(cardId.getBytes())) {
					this.showErrorMsg("卡号不合法，请重新输入！");
				} else if (!UnicodeHelper.isUTF8(cardPassword.getBytes())) {
					this.showErrorMsg("密码不合法，请重新输入！");
				} else {
					// Clearing the message here means a valid submission removes an error left
					// over from an earlier attempt.
					this.hideErrorMsg();
					check = true;
				}				
			}else {
				this.showErrorMsg("卡号、密码、验证码均不能为空");
			}
	    	return check;
	    }
	    
	    public PayCardInfo getCardInfo()
	    {
	    	PayCardInfo cardInfo = new PayCardInfo();
	    	cardInfo.cardNumber = this.cardId.getText().toString();
	    	cardInfo.cardPwd = this.cardPassword.getText().toString();
	    	cardInfo.verifyCode = this.cardVerifyCode.getText().toString();
	    	// Pairs the typed code with the key from the latest image fetch; the key is null if no
	    	// fetch has succeeded yet.
	    	cardInfo.verifyCodeKey=getVerifyCodeKey();
	    	return cardInfo;
	    }
	    

	    /**
	     * Created lazily by getFailedUIListener() and then reused, so repeated calls return the
	     * same instance.
	     */
	    PayMethod.onFailedUIListener failedUIListener;
		public PayMethod.onFailedUIListener getFailedUIListener()
	    {
	    	if (failedUIListener == null) {
	    		failedUIListener = new PayMethod.onFailedUIListener() {
					
					@Override
					public void onFailed() {
						// After a failed payment the old image is replaced and the typed code
						// cleared, so the user must enter the code for the new image.
						doGetVerifyImage(verifyImage);
						cardVerifyCode.setText("");
					}
				};				
			}
	         return failedUIListener;
	    }
	    
	

		public void onClick(View v) {
			// Ids are resolved by name on every click and compared with the clicked view's id.
			// Only the two clear buttons use the ids cached in init().
			int widgetId=v.getId();
			if(PackageUtils.getIdByName(payActivity, "id", "pay_now")==widgetId)
			{
				// Hides the soft keyboard for the dialog's window, then records the pay way on the
				// activity and starts payment.
				InputMethodManager imm = (InputMethodManager) payActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 	
				imm.hideSoftInputFromWindow(this.cardVerifyCode.getWindowToken(),0);
				// The pay way must be set on the activity before startPayWay() runs, because that
				// call receives only the activity.
				payActivity.setcurrentPayWayInfo(this.getPayWayInfo(payActivity));
				startPayWay(payActivity);
			}else if(PackageUtils.getIdByName(payActivity, "id", "acquire_verify_image")==widgetId)
			{
				doGetVerifyImage(verifyImage);
			}
			else if(PackageUtils.getIdByName(payActivity, "id", "back")==v.getId())
			{
				this.close();
			}
			else if (this.id_cardIDclear==widgetId) {
				this.cardId.setText("");
			}
			else if (this.id_cardPasswordclear==widgetId) {
				this.cardPassword.setText("");
			}
		}
	    
		public void showErrorMsg(String msg) {
			errortext.setText(msg);
			errortext.setVisibility(View.VISIBLE);
		}

		private void hideErrorMsg() {
			errortext.setText("");
			errortext.setVisibility(View.INVISIBLE);
		}
		
		private void doGetVerifyImage(final ImageView imageView) {
			// The loading indicator shown here is hidden in the callback, whatever the result.
			showLoading(payActivity);
			UserTask.getVerifyImage(new MCallBack() {
				
				@Override
				public void onCompleted(int iResult, String msg, HashMap<String, Object> data) {
					hideLoading();
					// A result of 0 counts as success. Any other value shows the failure message
					// and leaves the old image and key in place.
					if (iResult == 0) {
						try {
							// The key is stored before the bitmap is set. A null data map throws a
							// NullPointerException here, which is caught and reported as a failed
							// fetch.
							setVerifyCodeKey((String)data.get("verify_code_key"));
							Bitmap bmp = (Bitmap) data.get("VerifyImage");
							imageView.setImageBitmap(bmp);
						} catch (NullPointerException e) {
							showErrorMsg("获取验证码失败");
						}
					} else {
						showErrorMsg("获取验证码失败");
					}
				}
			});
			
		}
		

        public String getVerifyCodeKey() {
            return verifyCodeKey;
        }

        public void setVerifyCodeKey(String verifyCodeKey) {
            this.verifyCodeKey = verifyCodeKey;
        }

        @Override
        public void close() {
            // Dismissing triggers the listener set in show(). Nulling the field makes later calls
            // do nothing until show() runs again.
            if(dialog!=null)
            {
                dialog.dismiss();
                dialog=null;	
            }
            
		}
		
}
