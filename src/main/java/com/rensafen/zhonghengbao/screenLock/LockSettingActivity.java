/*
 * Records a new gesture pattern in two steps: draw it, then draw it again to confirm. The first
 * accepted drawing is copied into mPassList and shown in ScreenLockPreview; while that list is
 * non-empty, the next drawing is checked against it with compare. A matching second drawing is
 * saved to preferences as a digit string and the screen closes. A redraw button added to the title
 * bar clears mPassList, the lock view and the preview, sending the flow back to the first step.
 */
package com.rensafen.zhonghengbao.screenLock;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.util.DensityUtils;
import com.rensafen.zhonghengbao.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class LockSettingActivity extends BaseActivity {
	private ScreenLockPreview mScreenLockPreview;
	private GestureLock lock;
	private TextView tv_desc;
	private Button btn_reset;
	
	//设置手势密码时保存的第一次手势密码
	List<Integer> mPassList = new ArrayList<Integer>();
	
	@Override
	public void init() {
		baseSetTitle("手势密码设置");
		mTitleBarView.setBackgroundColor(getResources().getColor(R.color.lock_background));
		
		setContentView(R.layout.activity_lock_setting);
		
		mScreenLockPreview=(ScreenLockPreview)findViewById(R.id.lockPreview);
		tv_desc=(TextView) findViewById(R.id.tv_desc);
		// The redraw button is built in code as a 56dp-wide, full-height, right-aligned button and
		// placed in the title bar.
		btn_reset=new Button(getContext());
		FrameLayout.LayoutParams p=new FrameLayout.LayoutParams(DensityUtils.dp2px(getContext(), 56), FrameLayout.LayoutParams.MATCH_PARENT);
		p.gravity=Gravity.RIGHT;
		btn_reset.setLayoutParams(p);
		btn_reset.setText("重绘");
		btn_reset.setGravity(Gravity.CENTER);
		btn_reset.setTextColor(getResources().getColor(R.color.white));
		btn_reset.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		btn_reset.setBackgroundResource(R.drawable.selector_bg_item2);
		btn_reset.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				tv_desc.setText("绘制解锁图案");
				tv_desc.setTextColor(getResources().getColor(R.color.app_color_blue));
				btn_reset.setVisibility(View.GONE);
				// Emptying this list is what returns the next draw to the first step.
				mPassList.clear();
				lock.resetPoints();
				mScreenLockPreview.resetPreview();
			}
			
		});
		// Hidden until a first pattern has been accepted.
		btn_reset.setVisibility(View.GONE);
		mTitleBarView.addView(btn_reset);
		

		lock=(GestureLock) findViewById(R.id.LockView);
		lock.setOnDrawFinishedListener(new GestureLock.OnDrawFinishedListener(){

			@Override
			public boolean OnDrawFinished(List<Integer> passList) {
				boolean result=false;
				Animation mShakeAnim=AnimationUtils.loadAnimation(getContext(), R.anim.shake_x);
				// Fewer than four points is rejected in either step without touching mPassList,
				// and result stays false.
				if(passList.size()<4){
					tv_desc.setText("最少连接4个点，请重新输入");
					tv_desc.setTextColor(getResources().getColor(R.color.app_color_red));
					tv_desc.setVisibility(View.VISIBLE);
					tv_desc.startAnimation(mShakeAnim);
					lock.resetPoints();
				}else{
					if(mPassList.size()!=0){
						// A mismatch keeps the first drawing, so only the confirmation has to be
						// retried.
						if(!compare(mPassList, passList)){
							tv_desc.setText("与上次绘制不一致，请重新绘制");
							tv_desc.setTextColor(getResources().getColor(R.color.app_color_red));
							tv_desc.startAnimation(mShakeAnim);
							lock.resetPoints();
						}else{
							// Saved as digits with no separator, so points 3,4,5,8 become "3458",
							// the form CheckLockActivity and UnLockActivity compare against.
							StringBuilder sb= new StringBuilder();
							for (Integer integer : passList) {
								sb.append(integer);
							}
							PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_LOCKPASSWORD, sb.toString());
							Toast.makeText(getContext(), "设置成功", Toast.LENGTH_SHORT).show();
							finish();
						}
					}else{
						for (int dot : passList) {
							mPassList.add(dot);
						}
						mScreenLockPreview.setPreview(passList);
						tv_desc.setText("再次绘制解锁图案");
						tv_desc.setTextColor(getResources().getColor(R.color.app_color_blue));
						// Redraw becomes available only once there is a first pattern to discard.
						btn_reset.setVisibility(View.VISIBLE);
						lock.resetPoints();
					}
					// True for any drawing of four or more points, including a confirmation that
					// did not match.
					result=true;
				}
				return result;
			}
			
		});
	}

	/**
	 * Checks sizes first, then each position in order, returning false at the first position that
	 * differs. Lists of different sizes, such as [0,1,2] and [0,1,2,5], return false at once, and
	 * two empty lists return true.
	 */
	public static boolean compare(List<Integer> a, List<Integer> b){
    	boolean same=false;
    	if(a.size()==b.size()){
    		for(int i=0;i<a.size();i++){
        		if(a.get(i)!=b.get(i)){
        			return same;
        		}
        	}
    		same=true;
    	}
    	return same;
    }
	
}
