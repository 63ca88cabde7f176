/*
 * Builds an AlertDialog offering retry and abort choices that are wired to caller callbacks. The
 * setters return this, so the title, message and button labels can be chained before get creates
 * the dialog. The negative button and cancel handling are added only when there is an abort
 * listener. The positive button is added only when there is a retry listener. A shared dismissed
 * flag lets at most one of the two callbacks fire per handler.
 */
package pl.privozo.lib.videoplayer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHandler {
	private Context ctx = null;
	public interface onRetryListener { abstract void onRetry(); }
	public interface onAbortListener { abstract void onAbort(); }

	private onRetryListener  monRetryListener = null;
	private onAbortListener monAbortListener = null;
	
	private String _title = "B\u0139\u201a\u00c4\u2026d";
	private String _content = "";
	private String _negBtnText = "Anuluj";
	private String _posBtnText = "OK";
	/**
	 * Shared by every dialog this handler creates. Once set it stays true, so a second dialog from
	 * the same handler fires no callbacks.
	 */
	private boolean dismissed = false;
	
	public DialogHandler(Context c,onAbortListener onAbort,onRetryListener onRetry) {
		ctx = c;
		monRetryListener = onRetry;
		monAbortListener = onAbort;
	}
	public DialogHandler setTitle(String title) {
		_title = title;
		return this;
	}
	public DialogHandler setContent(String content) {
		_content = content;
		return this;
	}
	public DialogHandler setPositiveBtnTitle(String title) {
		_posBtnText = title;
		return this;
	}
	public DialogHandler setNegativeBtnTitle(String title) {
		_negBtnText = title;
		return this;
	}
	/**
	 * Creates a new dialog on each call without showing it, so the caller must call show.
	 */
	public AlertDialog get() {
		return showErrorMonit();
	}
	private AlertDialog showErrorMonit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(_title);
		builder.setMessage(_content);
		// Without an abort listener the dialog cannot be cancelled by the back key, which leaves
		// only the positive button, if any.
		builder.setCancelable(false);
		if(monAbortListener != null) {
			builder.setCancelable(true);
			builder.setNegativeButton(_negBtnText, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	  // cancel also leads to the cancel listener below, and the dismissed check
	            	  // makes sure onAbort runs only once.
	            	  dialog.cancel();
	            	  if(dismissed == false) {
	            		  dismissed = true;
	            		  onAbort();
	            	  }
	              }
	        });
			builder.setOnCancelListener(new DialogInterface.OnCancelListener () {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(dismissed == false) {
	            		  dismissed = true;
	            		  onAbort();
	            	}	
				}
			});
		}
		if(monRetryListener != null) {
			builder.setPositiveButton(_posBtnText, new DialogInterface.OnClickListener() {
	        	   public void onClick(DialogInterface dialog, int id) {
	        		   // The cancel message is delivered later through the message queue, by which
	        		   // time dismissed is true, so a retry does not also trigger onAbort.
	        		   dialog.cancel();
	        		   if(dismissed == false) {
	        			   dismissed = true;
	        			   onRetry();
	        		   }
	        	   }
	        	});
		}
		return builder.create();
	}
	/**
	 * Public, so callers can invoke the callbacks directly. Each is a no-op when its listener is
	 * absent.
	 */
	public void onRetry() {
		if(monRetryListener != null) monRetryListener.onRetry();
	}
	public void onAbort() {
		if(monAbortListener != null) monAbortListener.onAbort();
	}
}
