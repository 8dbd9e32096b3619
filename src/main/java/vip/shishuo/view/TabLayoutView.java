/*
 * A row of three text tabs, each with an underline view, that reports taps as index 0, 1 or 2 to
 * an optional listener. Taps do not change the highlight themselves: the owner must call
 * selectDetailsTab, selectProgramTab or selectEvaluateTab to move it. The highlighted tab gets the
 * primary colour and a visible underline, and the other two get the default text colour with their
 * underlines hidden. On creation, the middle tab at index 1 starts highlighted.
 */
package vip.shishuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import vip.shishuo.R;

/*
 * This view is used to show the tab layout
 * 
 * **/
public class TabLayoutView extends LinearLayout{
	private TextView detailsTab;
	private View detailsLine;
	private TextView programTab;
	private View programLine;
	private TextView evaluateTab;
	private View evaluateLine;
	/**
	 * Kept so that the tab styling methods can look up colours; it is set in each constructor
	 * before initViews runs.
	 */
	private Context context;
	
	/**
	 * May stay null, in which case taps do nothing.
	 */
	private OnClickItemListener onClickItemListener;
	
	public interface OnClickItemListener {
		void onTabClick(int index);
	}
	
	public TabLayoutView(Context context) {
		super(context, null);
		this.context=context;
		initViews(context);
	}
	
	public TabLayoutView(Context context,AttributeSet attrs) {
		super(context,attrs,0);
		this.context=context;
		initViews(context);
	}
	
	public TabLayoutView(Context context,AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context;
		initViews(context);
		
	}


	private void initViews(Context context) {
		// With this as root, the inflated views are attached to this view and the returned view is
		// this view itself.
		View tabView=LayoutInflater.from(context).inflate(R.layout.tab_layout, this);
		detailsTab=tabView.findViewById(R.id.tab_details);
		// tabClickListener is a field initializer, which runs before the constructor body, so it
		// is already set here.
		detailsTab.setOnClickListener(tabClickListener);
		programTab=tabView.findViewById(R.id.tab_program);
		programTab.setOnClickListener(tabClickListener);
		evaluateTab=tabView.findViewById(R.id.tab_evaluate);
		evaluateTab.setOnClickListener(tabClickListener);
		
		detailsLine=tabView.findViewById(R.id.details_line);
		programLine=tabView.findViewById(R.id.program_line);
		evaluateLine=tabView.findViewById(R.id.evaluate_line);
		
		initTabState();
	}

	/**
	 * Matches selectProgramTab, so the middle tab starts highlighted.
	 */
	private void initTabState() {
		detailsTab.setTextColor(context.getResources().getColor(R.color.default_main_text));
		programTab.setTextColor(context.getResources().getColor(R.color.colorPrimary));
		evaluateTab.setTextColor(context.getResources().getColor(R.color.default_main_text));
		detailsLine.setVisibility(View.INVISIBLE);
		programLine.setVisibility(View.VISIBLE);
		evaluateLine.setVisibility(View.INVISIBLE);
	}

	private OnClickListener tabClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Maps each tab's view id to its index: details 0, program 1, evaluate 2; any other id
			// is ignored.
			switch (v.getId()) {
			case R.id.tab_details:
				if (onClickItemListener!=null) {
					onClickItemListener.onTabClick(0);
				}
				break;
			case R.id.tab_program:
				if (onClickItemListener!=null) {
					onClickItemListener.onTabClick(1);
				}
				break;
			case R.id.tab_evaluate:
				if (onClickItemListener!=null) {
					onClickItemListener.onTabClick(2);
				}
				break;

			default:
				break;
			}
			
		
		}
	};
	
	/**
	 * Passing null turns tap reporting off.
	 */
	public void setOnClickItemListener(OnClickItemListener listener) {
		onClickItemListener=listener;
	}
	
	public void selectDetailsTab(){
		detailsTab.setTextColor(context.getResources().getColor(R.color.colorPrimary));
		programTab.setTextColor(context.getResources().getColor(R.color.default_main_text));
		evaluateTab.setTextColor(context.getResources().getColor(R.color.default_main_text));
		detailsLine.setVisibility(View.VISIBLE);
		programLine.setVisibility(View.INVISIBLE);
		evaluateLine.setVisibility(View.INVISIBLE);
		
	}
	public void selectProgramTab(){
		detailsTab.setTextColor(context.getResources().getColor(R.color.default_main_text));
		programTab.setTextColor(context.getResources().getColor(R.color.colorPrimary));
		evaluateTab.setTextColor(context.getResources().getColor(R.color.default_main_text));
		detailsLine.setVisibility(View.INVISIBLE);
		programLine.setVisibility(View.VISIBLE);
		evaluateLine.setVisibility(View.INVISIBLE);
	}
	
	public void selectEvaluateTab(){
		detailsTab.setTextColor(context.getResources().getColor(R.color.default_main_text));
		programTab.setTextColor(context.getResources().getColor(R.color.default_main_text));
		evaluateTab.setTextColor(context.getResources().getColor(R.color.colorPrimary));
		detailsLine.setVisibility(View.INVISIBLE);
		programLine.setVisibility(View.INVISIBLE);
		evaluateLine.setVisibility(View.VISIBLE);
	}
	
	
	
}
