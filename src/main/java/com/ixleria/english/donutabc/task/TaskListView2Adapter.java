/*
 * Renders the list of coin-priced unlocks and runs the purchase flow when a row's button is
 * tapped. Three parallel lists supply each row's icon, title and bought state, and row 0 is styled
 * and priced differently from the rest. A tap first checks the network and the locally stored coin
 * balance. It then waits for App's server-time callback, asks for confirmation in a dialog, and
 * calls UserService.purchaseUnitAll with a negative amount. On success it sends what = 1 to the
 * caller's handler.
 */
package com.ixleria.english.donutabc.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;

import java.util.List;

public class TaskListView2Adapter extends BaseAdapter {

	private Context context;
	/**
	 * imagesid, titles and states are parallel lists indexed by row position; imagesid sets the
	 * row count, so the other two need at least as many entries.
	 */
	private List<Integer> imagesid;
	private List<String> titles;
	/**
	 * A state of 1 marks a row as already bought; any other value leaves its button active.
	 */
	private List<Integer> states;
	private Handler handler;
	private Activity activity;

	public TaskListView2Adapter(Activity activity, Handler handler, Context context,
			List<Integer> imagesid, List<String> titles, List<Integer> states) {
		this.context = context;
		this.imagesid = imagesid;
		this.titles = titles;
		this.states = states;
		this.handler=handler;
		this.activity=activity;
	}

	@Override
	public int getCount() {
		return imagesid.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so the position-0 layout changes below only ever affect
		// the row they were made on.
		View view = LayoutInflater.from(context).inflate(
				R.layout.task_listview2_item, null);
		
		RelativeLayout task_listview2_item_icon_rl = (RelativeLayout) view.findViewById(R.id.task_listview2_item_icon_rl);
		RelativeLayout task_listview2_item_content_rl = (RelativeLayout) view.findViewById(R.id.task_listview2_item_content_rl);
		final ImageView icon = (ImageView) view
				.findViewById(R.id.task_listview2_item_icon);
		final TextView title = (TextView) view
				.findViewById(R.id.task_listview2_item_text);
		final Button btn = (Button) view
				.findViewById(R.id.task_listview2_item_btn);

		Debug.e("position====="+position);
		// Row 0 is the bundle row: yellow background, icon and icon container centred vertically,
		// and a 1080-coin price label.
		if (position==0) {
			task_listview2_item_content_rl.setBackgroundColor(Color.parseColor("#ffc600"));
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) icon.getLayoutParams();
			// Passing 0 as the subject removes the inflated bottom-alignment rule, so it does not
			// fight with CENTER_VERTICAL.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
			params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			icon.setLayoutParams(params);
			btn.setText("1080纳币");
			RelativeLayout.LayoutParams params1=(RelativeLayout.LayoutParams) task_listview2_item_icon_rl.getLayoutParams();
			params1.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			task_listview2_item_icon_rl.setLayoutParams(params1);
		}
		
		icon.setBackgroundResource(imagesid.get(position));
		title.setText(titles.get(position));
		// The last row hides its padding view so no trailing gap follows the list.
		if (position==imagesid.size()-1) {
			view.findViewById(R.id.task_listview2_item_paddingview).setVisibility(View.GONE);
		}
		
		// Bought rows are greyed and disabled; row 0 keeps its price text instead of the bought
		// label.
		if (states.get(position)==1) {
			btn.setBackgroundResource(R.drawable.public_gray_normal_bg);
			btn.setEnabled(false);
			if (position!=0) {
				btn.setText("已购买");
			}
		}
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Bought rows were disabled in getView, so only unbought rows get past this check.
				if (btn.isEnabled()) {
					if (NetWorkUtils.theNetIsOK(context)) {
						try {

							UserDBControl userDBControl=UserDBControl.getInstanc();
							// The coin check uses the locally stored balance, not a fresh server
							// value.
							final UserDBModel userDBModel=userDBControl.findUserDBModel();
							int coin_number=userDBModel.getIntCoinNumber();
							// Prices are duplicated as the deduction amounts further down, so a
							// price change must be made in both places; for example, row 3 with
							// 200 coins passes (200 ≥ 180), while 150 coins shows the
							// not-enough-coins toast.
							int need_coin_number=180;
							if (position==0) {
								need_coin_number=1080;
							}
							if (coin_number<need_coin_number) {
								Toast.makeText(context, "请购买或赚取更多纳币再来兑换吧", Toast.LENGTH_SHORT).show();
							}else {
								final int need_coin=need_coin_number;
                                // The confirmation dialog is only built once App reports the
                                // server time has been set, so nothing appears until that callback
                                // fires.
                                App.getInstance().setServerTimeHttpCallback(new App.SetServerTimeSuccessCallback() {
                                    @Override
                                    public void onSuccess() {
                                        //=======付费=========
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setTitle("提示");
                                        builder.setMessage("确定使用" + need_coin + "纳币兑换吗?");
                                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // The purchase description carries the row index,
                                                // for example "解锁level3" for row 3, or the
                                                // level1–level6 text for the bundle row.
                                                String coin_info = "";
                                                if (position == 0) {
                                                    coin_info = "解锁level1-level6";
                                                } else {
                                                    coin_info = "解锁level" + position;
                                                }
                                                // The amount is sent negative because it is a
                                                // deduction: -1080 for row 0 and -180 for every
                                                // other row.
                                                int coin_number = -180;
                                                if (position == 0) {
                                                    coin_number = -1080;
                                                }
                                                UserService.purchaseUnitAll(coin_number, coin_info, new UserService.PurchaseCallback() {

                                                    @Override
                                                    public void done() {
                                                        // The handler owner gets what = 1 and is responsible
                                                        // for refreshing balances and states; the adapter's
                                                        // lists are not changed here.
                                                        Message msg = handler.obtainMessage();
                                                        msg.what = 1;
                                                        handler.sendMessage(msg);
                                                    }

                                                    @Override
                                                    public void failure(int code) {
                                                        Toast.makeText(context, "解锁失败，请稍后重试", Toast.LENGTH_LONG).show();
                                                    }

                                                });
                                            }
                                        });
                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                    }
                                });

							}

						}catch (NullPointerException e) {
							// A null user model makes getIntCoinNumber throw; the exception is
							// caught here, so the tap silently does nothing beyond the stack
							// trace.
							e.printStackTrace();
						}
					}else {
						// With no network, a dialog is shown and no balance check or purchase
						// happens.
						NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(activity);
						dialog.show();
					}

				}
			}
		});

		return view;
	}


	

}
