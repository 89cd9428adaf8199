/*
 * Shows a bottom-anchored, screen-wide dialog where the user types a post of up to 100 characters
 * and hands the text to a PostsDialogListener. onCreate wires the buttons, focuses the input,
 * opens the keyboard after a short delay and watches layout changes; show then resizes the window.
 * Text is sent from the send button or the keyboard's Done action, each requiring non-empty text,
 * and the Done path also requires a working network. The dialog dismisses itself after sending, on
 * cancel, on Back, and when the root view moves down on screen, which isHide reads as the keyboard
 * closing.
 */
package com.ixleria.english.donutabc.ui.video;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.util.NetWorkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PostsInputDialog extends Dialog implements View.OnClickListener
{

	private Context context;
	PostsDialogListener mdialogListener;
	public EditText postsContext;
	public TextView cancleBtn;
	public TextView sendBtn;
	private Window window;
	public RelativeLayout rootview;
	private ViewTreeObserver vto;
	int py; // the top of the rootview y value

	public PostsInputDialog(Context context, PostsDialogListener dialogListener)
	{
		super(context, R.style.dialog);
		this.mdialogListener = dialogListener;
		this.context = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		this.setContentView(R.layout.posts_input_layout);

		rootview = (RelativeLayout) findViewById(R.id.posts_editview_root);
		cancleBtn = (TextView) findViewById(R.id.posts_input_cancle);
		sendBtn = (TextView) findViewById(R.id.posts_input_send);
		postsContext = (EditText) findViewById(R.id.posts_input_inputview);

		cancleBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		postsContext.setFocusable(true);
		postsContext.setFocusableInTouchMode(true);
		postsContext.requestFocus();
		// The keyboard is requested 100 ms later on the Timer's thread, and the timer cancels
		// itself after its single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) postsContext.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(postsContext, 0);
				timer.cancel();
			}
		}, 100);

		postsContext.setFilters(new InputFilter[]
		{
			new InputFilter.LengthFilter(100)
		});// 最长长度100

		postsContext.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Done hides the keyboard and is consumed whether or not the text passes; any
				// other action returns false so default handling goes on.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					if (verifyed())
					{
						if (NetWorkUtils.theNetIsOK(context))
						{
							sendPosts();
						}
						else
						{
							Toast.makeText(context, "网络不可用", Toast.LENGTH_LONG).show();
						}
					}
					return true;
				}
				return false;
			}

		});

		vto = rootview.getViewTreeObserver();

		// Runs on every layout pass of the root view, so the dialog closes as soon as isHide sees
		// the view sit lower than its recorded top.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				if (isHide())
				{
					dismiss();
				}

			}
		});

	};

	protected boolean verifyed()
	{
		boolean ret = true;

		String code = postsContext.getText().toString();
		// Only an empty string fails; text made only of whitespace passes.
		if (code.compareTo("") == 0 || code.length() == 0)
		{
			Toast.makeText(context, "不想说点什么吗？", Toast.LENGTH_LONG).show();
			ret = false;
		}

		return ret;
	}

	public interface PostsDialogListener
	{
		void refreshActivity(Object object);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.posts_input_cancle)
		{
			this.dismiss();
		}
		else if (v.getId() == R.id.posts_input_send)
		{
			if (verifyed())
			{
				sendPosts();
			}
		}

	}

	private void sendPosts()
	{
		String msg = postsContext.getText().toString();
		// The raw text is passed as the listener's Object argument before the dialog closes.
		mdialogListener.refreshActivity(msg);
		this.dismiss();

	}

	@Override
	public void show()
	{
		super.show();
		// Window attributes are set after super.show so the window of the shown dialog is the one
		// resized.
		windowDeplay();
	}

	// The root view moving down means the soft keyboard was hidden
	private boolean isHide()
	{
		// Tracks the highest top seen. For example, a first reading of 800 is stored in py; the
		// keyboard then raises the view to 500, so py becomes 500 and false is returned; when the
		// view returns to 800 the result is true. Since a py of 0 means unset, a top at 0 is
		// stored again on each call.
		boolean isHide = false;
		int[] location = new int[2];
		rootview.getLocationOnScreen(location);
		int y = location[1];
		if (py == 0)
		{
			py = y;
		}
		if (y != py)
		{
			if (y > py)
			{
				isHide = true;
			}
			else
			{
				py = y;
				isHide = false;
			}
		}
		else
		{
			isHide = false;
		}
		return isHide;
	}

	private void windowDeplay()
	{
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();

		window = getWindow(); // 得到对话框
		WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值

		// Full screen width with bottom gravity pins the dialog along the lower edge.
		lp.width = (int) (screenWidth);
		lp.x = 0;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.dismiss();
		}
		// Back dismisses the dialog; false is returned in all cases, so the key is never reported
		// as handled here.
		return false;
	}

}
