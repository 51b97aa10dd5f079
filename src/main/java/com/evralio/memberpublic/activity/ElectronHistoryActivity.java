/*
 * Shows the member's electronic medical record screen: a paged, pull-to-refresh list of records, a
 * profile header with name, gender, age, head image and constitution result, and shortcuts to the
 * record-type screens. Each list request sends the current pageno and PAGE_SIZE through
 * HomeProvider under the tag "getElectronicRecordsList". Responses come back to
 * handleActionSuccess, which appends rows and advances pageno, and to handleActionFinish, which
 * stops the spinner and reopens load-more. Pull-to-refresh, a returning record screen and
 * scrolling to the end all feed the same initData call, and only pageno decides whether the list
 * is replaced or extended.
 */
package com.evralio.memberpublic.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.view.CircleImageView;
import com.evralio.kangs.view.DividerItemDecoration;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.adapter.HistoryListRecyclerViewTwoAdapter;
import com.evralio.memberpublic.bean.ElectronHistoryBaseBean;
import com.evralio.memberpublic.bean.ElectronHistoryModel;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;
import com.evralio.memberpublic.util.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class ElectronHistoryActivity extends BaseMemberActivity {
	private SwipeRefreshLayout srl_refresh_view;
	private RecyclerView lv_history_list;
	private HistoryListRecyclerViewTwoAdapter adapter;
	private List<ElectronHistoryModel> modelList = new ArrayList<ElectronHistoryModel>();
	private RelativeLayout rl_zi_xun_fang_an;
	private RelativeLayout rl_she_xiang;
	private RelativeLayout rl_jian_cha_bao_gao;
	private RelativeLayout rl_xian_xia_chu_fang;
	private TextView tizhiTestBtn;
	private CircleImageView civ_user_head; 
    private LinearLayout ll_top_frame;
    private TextView tv_user_name;
    private TextView tv_user_gender;
    private TextView tv_user_age;
    private TextView tizhiTestResult;
    
    private Animation showAnimation = null;
    private Animation hideAnimation = null;
    private static final int REQUEST_OFF_LINE_PRESCRIPTION=0;
    private static final int REQUEST_REPORT_TYPE_DETAIL=2;
    private static final int REQUEST_INSPECTION_REPORT=1;
    /**
     * Page number sent with the next list request, starting at 1. It is set back to 1 to reload
     * from the start and moved forward by one after each list response.
     */
    private int pageno=1;
    /**
     * Set by the scroll listener before it asks for another page and cleared in handleActionFinish
     * for the list tag, so scrolling cannot start overlapping page requests.
     */
    private boolean isLoadingMore=false; //加载更多请求是否进行中
    /**
     * The server is asked for 150 rows per page. The scroll listener treats (pageno-1)*PAGE_SIZE as
     * the number of rows already fetched.
     */
    private static final int PAGE_SIZE=150;
    /**
     * Total number of records the server reported in the last list response. It stays 0 until the
     * first response, so (pageno-1)*PAGE_SIZE<count is false and no load-more can start before
     * then.
     */
    private long count=0;
	
	private HomeProvider homeProvider=null;
	@Override
	public void initViewFromXML(Bundle arg0) throws Exception {
		// Each request is made with a tag string, and its result is matched by that tag in
		// handleActionSuccess, handleActionError and handleActionFinish.
		homeProvider=new HomeProvider(this,this);
		((TextView)F(R.id.tv_title_text)).setText("电子病历");
		rl_zi_xun_fang_an=(RelativeLayout)findViewById(R.id.rl_zi_xun_fang_an);
		rl_she_xiang=(RelativeLayout)findViewById(R.id.rl_she_xiang);
		rl_jian_cha_bao_gao=(RelativeLayout)findViewById(R.id.rl_jian_cha_bao_gao);
		rl_xian_xia_chu_fang=(RelativeLayout)findViewById(R.id.rl_xian_xia_chu_fang);
		civ_user_head = (CircleImageView) findViewById(R.id.civ_user_head);
		ll_top_frame = (LinearLayout) findViewById(R.id.ll_top_frame);
		tv_user_name = (TextView)findViewById(R.id.tv_user_name);
		tv_user_gender = (TextView)findViewById(R.id.tv_user_gender);
		tv_user_age = (TextView)findViewById(R.id.tv_user_age);
		tizhiTestResult = (TextView) findViewById(R.id.tizhiTestResult);
		tizhiTestBtn = (TextView) findViewById(R.id.tizhiTestBtn);
		
		srl_refresh_view=(SwipeRefreshLayout)findViewById(R.id.srl_refresh_view);
		lv_history_list=(RecyclerView) findViewById(R.id.lv_history_list);
		// The adapter is given modelList itself, so the list must be changed in place and followed
		// by notifyDataSetChanged; assigning a new list to the field would leave the adapter on
		// the old one.
		adapter=new HistoryListRecyclerViewTwoAdapter(this,modelList);
		lv_history_list.setAdapter(adapter);
		lv_history_list.setLayoutManager(new LinearLayoutManager(this));
		
		lv_history_list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
		
		srl_refresh_view.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
		
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,  
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);  
		showAnimation.setDuration(500);
		hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,  
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);  
		hideAnimation.setDuration(500);
		
		
	}

	@Override
	public void initData() throws Exception {
		// Page and row count go to the server as strings; for example, the first call sends page
		// "1" and rows "150".
		ArrayMap<String, Object> params=new ArrayMap<>();
		params.put("page", ""+pageno);
		params.put("rows", ""+PAGE_SIZE);
		homeProvider.getElectronicRecordsList("getElectronicRecordsList", params);
	}

	@Override
	public void fillView() throws Exception {

	}

	@Override
	public void initListener() throws Exception {
		C(R.id.rl_back);
		this.srl_refresh_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				try {
					// Resetting to page 1 makes handleActionSuccess clear the old rows when the
					// response arrives. Until then the old rows stay on screen.
					pageno=1;
					ElectronHistoryActivity.this.srl_refresh_view.setRefreshing(true);
					initData();
				} catch (Exception e) {
					ElectronHistoryActivity.this.exception(e);
				}
			}
		});
		
		this.lv_history_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			 @Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				  super.onScrollStateChanged(recyclerView, newState);
				  	try {
				  		// The cast holds because initViewFromXML installed a LinearLayoutManager
				  		// on this list.
				  		LinearLayoutManager manager=(LinearLayoutManager)recyclerView.getLayoutManager();
				  		// load the next page once scrolling stops at the last item
				  		if(newState==RecyclerView.SCROLL_STATE_IDLE){
				  			// Only a fully visible last row counts. On an empty list both this
				  			// position and totalItemCount-1 are -1, so the check passes and the
				  			// row-count test alone decides.
				  			int lastVisibleItem=manager.findLastCompletelyVisibleItemPosition();
					  		int totalItemCount=manager.getItemCount();
					  		if(lastVisibleItem==(totalItemCount-1)){
					  			// Fetches more only while fewer rows have been requested than the
					  			// server holds. For example, with count=320 and pageno=3 after two
					  			// pages, (3-1)*150=300 is below 320, so page 3 is fetched. No
					  			// second request starts before the response arrives.
					  			if(((pageno-1)*PAGE_SIZE)<count && !isLoadingMore){
					  				isLoadingMore=true;
					  				initData();
					  			}
					  		}
				  		}
					} catch (Exception e) {
						ElectronHistoryActivity.this.exception(e);
					}
				  
			}
			 
			 @Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				 super.onScrolled(recyclerView, dx, dy);
				
			}
		});
		
		// These views and the head image all go to onButtonClick, which branches on the view id.
		this.rl_zi_xun_fang_an.setOnClickListener(this);
		this.rl_she_xiang.setOnClickListener(this);
		this.rl_jian_cha_bao_gao.setOnClickListener(this);
		this.rl_xian_xia_chu_fang.setOnClickListener(this);
		this.tizhiTestBtn.setOnClickListener(this);
		this.civ_user_head.setOnClickListener(this);
		
		findViewById(R.id.tv_add).setOnClickListener(this);
	
		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				ll_top_frame.setVisibility(View.GONE);
			}
		});
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				ll_top_frame.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {}
		});
	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			// Each id opens one screen. The tongue, inspection report and offline prescription
			// screens are opened for a result, so that on RESULT_OK onActivityResult reloads the
			// list. The consultation, constitution test and profile screens are opened without
			// waiting for a result.
			if(v.getId()==R.id.rl_back){
				finishActivity();
			}else if(v.getId()==R.id.tv_add){
				// tv_add reuses the dialog_my_detail_set_head layout as a bottom sheet. It
				// relabels three rows and shows rows that the layout otherwise hides, and every
				// option closes the dialog after starting its screen.
				final Dialog setHeadDialog =new AlertDialog.Builder(this).create();
				// The dialog is shown before its content is set, because AlertDialog installs its
				// own layout while it is first shown and would replace content set earlier.
				setHeadDialog.show();
				setHeadDialog.getWindow().setContentView(R.layout.dialog_my_detail_set_head);
				setHeadDialog.getWindow().setGravity(Gravity.BOTTOM);
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = setHeadDialog.getWindow().getAttributes();
				// The dialog window is stretched to the full display width so the bottom sheet
				// spans the screen.
				lp.width = display.getWidth();
				setHeadDialog.getWindow().setAttributes(lp);
				
				((TextView)setHeadDialog.findViewById(R.id.tv_photograph)).setText("舌象");
				((TextView)setHeadDialog.findViewById(R.id.tv_select_image)).setText("检查报告");
				((TextView)setHeadDialog.findViewById(R.id.tv_paper_type)).setText("线下处方");
				setHeadDialog.findViewById(R.id.sleepEvaluationLine).setVisibility(View.VISIBLE);
				setHeadDialog.findViewById(R.id.rl_paper_type).setVisibility(View.VISIBLE);
				setHeadDialog.findViewById(R.id.sleepEvaluationLayout).setVisibility(View.VISIBLE);
				setHeadDialog.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
				setHeadDialog.findViewById(R.id.sleepEvaluationLayout).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The sleep option is started without a result code, so returning from it
						// does not reload the list.
						Intent intent = new Intent(ElectronHistoryActivity.this,ShuiMianMonitorActivity.class);
						ElectronHistoryActivity.this.startActivity(intent);
						setHeadDialog.dismiss();
					}
				});
				setHeadDialog.findViewById(R.id.rl_paper_type).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ElectronHistoryActivity.this, OfflinePrescriptionListActivity.class);
						startActivityForResult(intent, REQUEST_OFF_LINE_PRESCRIPTION);
						setHeadDialog.dismiss();
					}
				});
				setHeadDialog.findViewById(R.id.rl_photograph).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ElectronHistoryActivity.this, TongueListActivity.class);
						startActivityForResult(intent, REQUEST_REPORT_TYPE_DETAIL);
						setHeadDialog.dismiss();
					}
				});
				setHeadDialog.findViewById(R.id.rl_select_image).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ElectronHistoryActivity.this, InspectionReportListActivity.class);
						startActivityForResult(intent, REQUEST_INSPECTION_REPORT);
						setHeadDialog.dismiss();
					}
				});
				setHeadDialog.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						setHeadDialog.dismiss();
					}
				});
			}else if(v.getId()==R.id.rl_zi_xun_fang_an){
				Intent intent=new Intent(this,CureRecordActivityFour.class);
				startActivity(intent);
			}else if(v.getId()==R.id.rl_she_xiang){
				Intent intent = new Intent(this, TongueListActivity.class);
				startActivityForResult(intent, REQUEST_REPORT_TYPE_DETAIL);
			} else if (v.getId() == R.id.rl_jian_cha_bao_gao) {
				Intent intent = new Intent(this, InspectionReportListActivity.class);
				startActivityForResult(intent, REQUEST_INSPECTION_REPORT);
			} else if (v.getId() ==R.id.rl_xian_xia_chu_fang) {
				
				Intent intent=new Intent(this,OfflinePrescriptionListActivity.class);
				startActivityForResult(intent, REQUEST_OFF_LINE_PRESCRIPTION);
			} else if (v.getId() == R.id.tizhiTestBtn) {
				Intent intent = new Intent(this, TiZhiLiangBiaoActivity.class);
				startActivity(intent);
			}else if(v.getId()==R.id.civ_user_head){
            	Intent intent=new Intent();
            	intent.setClass(this,MyDetailActivity.class);
            	// Opens the profile screen with editing turned off.
            	intent.putExtra("isCanEdit", false);
        		startActivity(intent);
            }
			
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_electron_history;
	}

	@Override
	protected int getTitleId() {
		return 0;
	}
	/**
	 * Runs each time the screen comes to the foreground, so the constitution result, profile text
	 * and head image pick up changes made on other screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			getConstitution();
			tv_user_name.setText(UserInfo.getInstance().getRealName());
			// An empty sex or the literal string "null" shows 未知, "M" shows 男, and any other value
			// shows 女.
			tv_user_gender.setText("性别："	+ (TextUtils.isEmpty(UserInfo.getInstance().getSex()) || "null".equals(UserInfo.getInstance().getSex()) 
					? "未知" : UserInfo.getInstance().getSex().equals("M") ? "男" : "女"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The birthday must be in yyyy-MM-dd form. A missing or malformed value throws, and
			// exception() then handles it. The head image load still runs, because the age is
			// set in its own try block.
			try {
				tv_user_age.setText("年龄：" + getAgeByBirthday(sdf.parse(UserInfo.getInstance().getBirthday())));
			} catch (Exception e) {
				exception(e);
			}
            // A fresh key is built from the current system time on every resume. The image URL
            // carries the app id as A, that key as S and the user token as T.
            String secretKey= HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
			String url=HttpMethodPublicConstants.getRequestUrlFromMap("DOWNLOAD_USER_HEAD_10")+"?"+"A="+HttpMethodPublicConstants.getAppId()
					+"&S="+secretKey+"&T="+UserInfo.getInstance().getToken();
			GlideImageLoaderUtils.getInstance().loadUrlImage(this, civ_user_head, url);
		} catch (Exception e) {
			exception(e);
		}
	}
	
	/**
	 * 根据生日计算年龄
	 * @param birthday
	 * @return
	 */
	public static int getAgeByBirthday(Date birthday) {  
        // Uses the current date and time in the default time zone.
        Calendar cal = Calendar.getInstance();   
        if (cal.before(birthday)) {   
            throw new IllegalArgumentException(   
                                "The birthDay is before Now.It's unbelievable!");   
        }                        
        int yearNow = cal.get(Calendar.YEAR);  
        int monthNow = cal.get(Calendar.MONTH)+1;  
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);  
        // The same Calendar is reused for the birthday, so today's fields have to be read out
        // before setTime replaces them.
        cal.setTime(birthday);   
     
        int yearBirth = cal.get(Calendar.YEAR);  
        int monthBirth = cal.get(Calendar.MONTH)+1;  
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);  
        // Starts from the difference in years and takes one off when this year's birthday has not
        // yet come.
        int age = yearNow - yearBirth;   
     
        // For example, if today is 10 March and the birthday is 15 March thirty years earlier, the
        // months match and 10<15, so age goes from 30 to 29. On 15 March itself the age stays 30.
        if (monthNow <= monthBirth) {  
            if (monthNow == monthBirth) {   
                //monthNow==monthBirth   
                if (dayOfMonthNow < dayOfMonthBirth) age--;   
            }else{   
                //monthNow<monthBirth   
                 age--;   
            }   
        }   
     
        return age;   
	}
	
	/**
	 * Errors thrown while the constitution request starts are handled here, so onResume still
	 * fills in the profile fields after a failure.
	 */
	private void getConstitution() {
        try {
            homeProvider.getConstitution("getConstitution");
        } catch (Exception e) {
            exception(e);
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and unknown request codes leave the list as it is.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			// All three record-type screens lead to the same reload from page 1, which replaces
			// the whole list.
			case REQUEST_OFF_LINE_PRESCRIPTION:
				try {
					pageno=1;
					initData();
				} catch (Exception e) {
					exception(e);
				}
				break;
			case REQUEST_INSPECTION_REPORT:
				try {
					pageno=1;
					initData();
				} catch (Exception e) {
					exception(e);
				}
				break;
			case REQUEST_REPORT_TYPE_DETAIL:
				try {
					pageno=1;
					initData();
				} catch (Exception e) {
					exception(e);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		try {
			if("getElectronicRecordsList".equals(httpTag)){
				// Clearing only on page 1 makes a refresh replace the rows while later pages
				// append, for example 150 rows after page 1 and 300 after page 2.
				if(pageno==1){
					modelList.clear();
				}
				ElectronHistoryBaseBean resultBean=(ElectronHistoryBaseBean)object;
				// The stored total is what the scroll listener compares against the rows already
				// requested.
				this.count=resultBean.getCount();
				List<ElectronHistoryModel> tmp=resultBean.getData();
				// A null or empty data list adds nothing, but pageno still advances and the
				// adapter is still notified.
				if(tmp!=null&&!tmp.isEmpty()){
					modelList.addAll(tmp);
				}
				adapter.notifyDataSetChanged();
				pageno++;
			} else if ("getConstitution".equals(httpTag)) {
            	// A null result, an empty string or the text "null" all show 体质：未测试; any other
            	// value is shown after 体质：.
            	tizhiTestResult.setText((object != null && !TextUtils.isEmpty(object.toString()) 
            			&& !object.toString().equals("null") ?  ("体质：" + object.toString()) : "体质：未测试"));
            }
		} catch (Exception e) {
			exception(e);
		}
	}
	
	@Override
    public void handleActionError(String httpTag, Object object) {
        // A failed constitution request is shown as untested instead of going to the base error
        // handling.
        if ("getConstitution".equals(httpTag)) {
            tizhiTestResult.setText("体质：未测试");
        } else {
            super.handleActionError(httpTag, object);
        }
    }
	
	@Override
	public void handleActionFinish(String httpTag, Object object) {
		super.handleActionFinish(httpTag, object);
		// Clearing the flag only for the list tag lets the next scroll to the bottom ask for more
		// rows.
		if("getElectronicRecordsList".equals(httpTag)){
			isLoadingMore=false;
		}
		// Runs for every tag, so any finishing request, the constitution call included, hides the
		// refresh spinner.
		this.srl_refresh_view.setRefreshing(false);
	}
}
