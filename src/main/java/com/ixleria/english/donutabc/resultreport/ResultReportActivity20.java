/*
 * Builds a learning report screen each time the activity resumes: onResume calls initData1, which
 * sets a greeting tip and then fills the radar and line charts, a strengths summary and course
 * progress. That data comes from the local report and course databases, or the method shows
 * placeholder text and zero charts when no report exists. The child's nickname is fetched
 * asynchronously and substituted into the tip and summary texts in place of the default form of
 * address. onClick handles the back and detail buttons, and resumeScoll posts a scroll-to-top onto
 * the handler.
 */
package com.ixleria.english.donutabc.resultreport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.ChildCourseDBControl;
import com.ixleria.english.donutabc.db.ResultReportDBControl;
import com.ixleria.english.donutabc.db.model.ChildCourseDBModel;
import com.ixleria.english.donutabc.db.model.ResultReportDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.view.LearnProgressChatView;
import com.ixleria.english.donutabc.util.Debug;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ResultReportActivity20 extends Activity implements View.OnClickListener {

	private ScrollView ads_scroll;

	private Button xxjd_progress_detail;
	private Button result_report_btn_back;

	private HistoryScoreRadarView radarView;
	private HistoryScoreLineView lineView;

	private LearnProgressChatView xxjd_progresschat;

	private TextView xxjd_tip;

	private ImageView[] week_ivs = { null, null, null, null, null, null, null };

	private TextView result_report_bottom_text;
	private TextView xxjd_summary;

	private TextView gk_bzlx_day, gk_time1, gk_time2, gk_time3;

	/**
	 * Default form of address used when building strings; the nickname callback replaces it, and
	 * falls back to it when the nickname is null or empty.
	 */
	private String child_name = "宝宝";

	/**
	 * Module names indexed 0 to 5 in the same order as getModuleScore1 to getModuleScore6, so an
	 * index into total_score picks its label here.
	 */
	String[] modules = { "单词认知", "单词拼写", "单词辨音", "基础阅读", "互动交流", "实际应用" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_result_report20);

		result_report_bottom_text = (TextView) findViewById(R.id.result_report_bottom_text);

		result_report_btn_back = (Button) findViewById(R.id.result_report_btn_back);// 返回按钮
		result_report_btn_back.setOnClickListener(this);// 返回按钮事件

		ads_scroll = (ScrollView) findViewById(R.id.ads_scroll);

		xxjd_progress_detail = (Button) findViewById(R.id.xxjd_progress_detail);// 课程进度中的显示详细学习进度按钮
		xxjd_progress_detail.setOnClickListener(this);// 学习进度中的显示详细学习进度按钮事件

		xxjd_tip = (TextView) findViewById(R.id.xxjd_tip);
		xxjd_summary = (TextView) findViewById(R.id.xxjd_summary);

		xxjd_progresschat = (LearnProgressChatView) findViewById(R.id.xxjd_progresschat);

		radarView = (HistoryScoreRadarView) findViewById(R.id.radarView);
		lineView = (HistoryScoreLineView) findViewById(R.id.lineView);

	}

	/**
	 * Posting instead of scrolling directly runs the scroll after messages already queued on the
	 * handler's looper.
	 */
	public void resumeScoll() {
		handler.post(runnable);// 滚动到顶部
	}

	private Runnable runnable = new Runnable() {// 将滚动视图滚回顶部
		@Override
		public void run() {

			if (ads_scroll != null) {
				ads_scroll.scrollTo(0, 0);
			}

		}
	};
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * runnable runs on that thread.
	 */
	Handler handler = new Handler();

	private void initData1() {

		AVUser user = AVUser.getCurrentUser();
		ResultReportDBControl resultReportDBControl = ResultReportDBControl
				.getInstanc();
		// 查询当前用户绑定的孩子，用昵称替换默认称呼
		if (user != null) {
			UserService.getUserChild(user, new FindCallback<AVChild>() {
				@Override
				public void done(List<AVChild> children, AVException e) {
					// Only the first child is used; a failed query or an empty list leaves the
					// default name in place.
					if (e == null && children.size() > 0) {
						AVChild child = children.get(0);
						child_name = child.getString("nickname");
						if (child_name == null || child_name.length() == 0) {
							child_name = "宝宝";
						}
						// Substitutes the nickname into whatever text the views hold when the
						// callback runs, instead of rebuilding the strings.
						String tip = xxjd_tip.getText().toString();
						tip = tip.replace("宝宝", child_name);
						xxjd_tip.setText(tip);
						String summaryText = xxjd_summary.getText().toString();
						summaryText = summaryText.replace("宝宝", child_name);
						xxjd_summary.setText(summaryText);
					}
				}
			});
		}

		// Anonymous or missing users get the registration prompt instead of the sign-up date and
		// day count.
		if (user != null && !user.isAnonymous()) {
			Date date = user.getCreatedAt();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
			String sinceTime = formatter.format(date);

			// Stays 0 if dateDiff throws, so the tip then reports zero days.
			int dateDiffValue = 0;
			try {
				dateDiffValue = dateDiff(date, new Date());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			xxjd_tip.setText(child_name + "在" + sinceTime + "来到了《多纳学英语》\n"
					+ "至今共学习了" + dateDiffValue + "天");
		} else {
			xxjd_tip.setText("您尚未注册登录，无法为您储存全部学习数据。为保证您的学习记录不会丢失，建议尽快注册登录。");
		}

		if (resultReportDBControl.getNumOfResultReport() != 0) {// 考试报告部分

			ResultReportDBControl control = ResultReportDBControl.getInstanc();

			int scores1[] = new int[30];
			int scores2[] = new int[30];
			int scores3[] = new int[30];
			int scores4[] = new int[30];
			int scores5[] = new int[30];
			int scores6[] = new int[30];
			Date serverDate = App.getInstance().getServerTime();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(serverDate);
			// A lenient Calendar rolls a day-of-year below 1 into the previous year; for example,
			// day 10 minus 30 gives -20, which lands in December.
			calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 30);
			Date daybefor30 = calendar.getTime();
			// The limit of 30 matches the array size; slots past the returned list size are zeroed
			// in the loop below.
			List<ResultReportDBModel> resultReportDBModels = control.findResultReportByDayLimit(30, daybefor30);
			for (int i = 29; i >= 0; i--) {
				Debug.printline("--<<<<<<<<<resultReportDBModel createdate" + i
						+ "resultReportDBModels.size()"
						+ resultReportDBModels.size());

				// Slot i takes list position i directly, so a shorter list fills only the low
				// slots.
				if (i < resultReportDBModels.size()) {
					ResultReportDBModel resultReportDBModel = resultReportDBModels.get(i);
					
					scores1[i] = resultReportDBModel.getModuleScore1();
					scores2[i] = resultReportDBModel.getModuleScore2();
					scores3[i] = resultReportDBModel.getModuleScore3();
					scores4[i] = resultReportDBModel.getModuleScore4();
					scores5[i] = resultReportDBModel.getModuleScore5();
					scores6[i] = resultReportDBModel.getModuleScore6();
					Debug.printline("resultReportDBModel createdate"
							+ resultReportDBModel.getCreateDate());
				} else {
					scores1[i] = 0;
					scores2[i] = 0;
					scores3[i] = 0;
					scores4[i] = 0;
					scores5[i] = 0;
					scores6[i] = 0;
				}
			}

			List<int[]> scoresList = new ArrayList<int[]>();
			scoresList.add(scores1);
			scoresList.add(scores2);
			scoresList.add(scores3);
			scoresList.add(scores4);
			scoresList.add(scores5);
			scoresList.add(scores6);
			int average_scores[] = { 0, 0, 0, 0, 0, 0 };
			// A slot counts as a scored day when any module is non-zero; all-zero slots are
			// skipped.
			int count = 0;
			// 取最近最多5天有成绩的记录求平均
			for (int i = 29; i >= 0; i--) {
				if (scores1[i] != 0 || scores2[i] != 0 || scores3[i] != 0
						|| scores4[i] != 0 || scores5[i] != 0
						|| scores6[i] != 0) {
					count++;
					average_scores[0] += scores1[i];
					average_scores[1] += scores2[i];
					average_scores[2] += scores3[i];
					average_scores[3] += scores4[i];
					average_scores[4] += scores5[i];
					average_scores[5] += scores6[i];
				}
				if (count == 5) {
					break;
				}
			}
			for (int i = 0; i < average_scores.length; i++) {
				if (count == 0) {
					average_scores[i] = 0;
				} else {
					// Integer division truncates; for example, a sum of 250 over 3 days gives 83.
					average_scores[i] = average_scores[i] / count;
				}
			}

			// The chart slots take the module averages in the order 1, 6, 5, 4, 3, 2, pairing each
			// label with its module as MeActivity20's charts do.
			int scoresOfItems[] = new int[6];
			scoresOfItems[0] = average_scores[0];
			scoresOfItems[1] = average_scores[5];
			scoresOfItems[2] = average_scores[4];
			scoresOfItems[3] = average_scores[3];
			scoresOfItems[4] = average_scores[2];
			scoresOfItems[5] = average_scores[1];
			String stringsOfItems[] = new String[6];
			stringsOfItems[0] = "单词认知";
			stringsOfItems[1] = "实际应用";
			stringsOfItems[2] = "互动交流";
			stringsOfItems[3] = "基础阅读";
			stringsOfItems[4] = "单词辨音";
			stringsOfItems[5] = "单词拼写";
			radarView.setStringsOfItems(stringsOfItems);
			radarView.setScoresOfItems(scoresOfItems);
			lineView.setStringsOfItems(stringsOfItems);
			lineView.setScoresOfItems(scoresOfItems);
			// Totals span all 30 slots, not just the averaged ones, and decide the strongest and
			// weakest module.
			int total_score[] = { 0, 0, 0, 0, 0, 0 };

			for (int i1 = 0; i1 < total_score.length; i1++) {
				for (int i2 = 0; i2 < scores1.length; i2++) {
					total_score[i1] += scoresList.get(i1)[i2];
				}
			}
			int max_value_index = 0;
			int min_value_index = 0;

			// Strict comparisons keep the lowest index on ties; if all totals are equal, both
			// indexes stay 0 and the same module is named strongest and weakest.
			for (int i = 1; i < total_score.length; i++) {
				if (total_score[i] > total_score[max_value_index]) {
					max_value_index = i;
				}
				if (total_score[i] < total_score[min_value_index]) {
					min_value_index = i;
				}
			}
			String summary = "英语能力指数代表孩子在《多纳学英语》中通过综合测试所得出的各项能力指标，该数据提取自每个单元的测试环节（Test）以及每个级别的复习单元（Review）。通过测试，我们发现"
					+ child_name
					+ "的"
					+ modules[max_value_index]
					+ "能力较强，"
					+ modules[min_value_index]
					+ "能力较弱。针对"
					+ child_name
					+ "的薄弱项，建议接下来多加强"
					+ modules[min_value_index] + "模块的训练，以提升对应的能力。";

			result_report_bottom_text.setText(summary);

			int percents[] = { 0, 0, 0, 0, 0, 0 };
			int completeUnitNum = 0;
			int wordTotalNum = 0;
			int sentenceTotalNum = 0;
			// Levels 1 to 6 map to percents slots 0 to 5; a level with no record stays at 0
			// percent and adds nothing to the counts.
			for (int i = 0; i < percents.length; i++) {
				ChildCourseDBControl db = ChildCourseDBControl.getInstanc();
				ChildCourseDBModel m = db.findChildCouseByLevel(i + 1);
				if (m != null) {
					// Assumes six units per level: 3 completed gives 3 * 1.0 / 6.0 * 100 = 50,
					// while 4 gives 66.67, truncated to 66.
					int percent = (int) (m.getCompleteUnitNum() * 1.0 / 6.0 * 100);
					completeUnitNum += m.getCompleteUnitNum();
					
					sentenceTotalNum += m.getSentenceTotalNum();
					wordTotalNum += m.getWordTotalNum();
					percents[i] = percent;
				}
			}
			xxjd_progresschat.setProgress(percents);
			// 36 is six levels of six units; for example, 10 completed units leaves 26 reported as
			// not yet learned.
			xxjd_summary.setText(child_name + "一共完成" + completeUnitNum + "个单元，"
					+ wordTotalNum + "个单词，\n" + sentenceTotalNum + "个句型，"
					+ "还有" + (36 - completeUnitNum) + "个单元未学习");
		} else {// 无考试报告
			String summary = "您的孩子至今尚未完成任意单元或级别的完整测试，无法为您生成英语能力指数分析报告。如希望查看该部分报告，请您引导孩子完成每个单元的测试环节（Test）或每个级别的复习单元（Review）。";
			result_report_bottom_text.setText(summary);

			// Zero scores with the same labels, so both charts show empty values instead of stale
			// data.
			int average_scores[] = { 0, 0, 0, 0, 0, 0 };

			String stringsOfItems[] = new String[6];
			stringsOfItems[0] = "单词认知";
			stringsOfItems[1] = "实际应用";
			stringsOfItems[2] = "互动交流";
			stringsOfItems[3] = "基础阅读";
			stringsOfItems[4] = "单词辨音";
			stringsOfItems[5] = "单词拼写";
			radarView.setStringsOfItems(stringsOfItems);
			radarView.setScoresOfItems(average_scores);
			lineView.setStringsOfItems(stringsOfItems);
			lineView.setScoresOfItems(average_scores);
		}

	}

	// 将资源图片复制为新的BitmapDrawable
	private BitmapDrawable createNewBD(int id) {
		// Decodes the resource and draws it onto a fresh ARGB_8888 bitmap of the same size, so the
		// returned drawable wraps a separate copy rather than the decoded bitmap.
		Bitmap b = BitmapFactory.decodeResource(getResources(), id);
		getResources().getDrawable(id);
		// 创建同样大小的空白位图
		Bitmap nb = Bitmap.createBitmap(b.getWidth(), b.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(nb);
		Paint pt = new Paint();
		c.drawBitmap(b, 0.0f, 0.0f, pt);
		return new BitmapDrawable(nb);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd under the same page name in onPause; the data reload on every
		// resume refreshes the report after returning from the detail screen.
		MobclickAgent.onPageStart("学习报告");
		initData1();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("学习报告");

	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; any other clicked view is ignored.
		switch (v.getId()) {
		case R.id.xxjd_progress_detail:
			Intent detail = new Intent(this,LearnProgressDetailActivity.class);
			startActivity(detail);
			break;
		case R.id.result_report_btn_back:
			finish();
			break;
		}
	}

	/**
	 * 两个时间之间的天数
	 */
	public static int dateDiff(Date fromDate, Date toDate)
			throws ParseException {
		long day = 0;

		// Absolute difference in whole days, with partial days truncated; the +1 counts the
		// starting day, so 36 hours apart gives 1 + 1 = 2, and the same moment gives 1.
		day = Math.abs((toDate.getTime() - fromDate.getTime()) / (24 * 60 * 60 * 1000));
		return (int) day + 1;
	}

}
