/*
 * Hosts the class-time mute period screens in one fragment container. At start it adds a list
 * fragment. A detail fragment is swapped in either when a MuteTime event arrives to edit an item
 * or when the add button is tapped, up to four periods. Both fragments receive the current user
 * and object as Serializable arguments, and an edit also carries the chosen item. The activity
 * registers with EventBus in initData and unregisters in onDestroy. exit returns from the detail
 * to the list when the detail is attached, and otherwise closes the screen.
 */
package com.prilalio.life365.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.prilalio.life365.R;
import com.prilalio.life365.bean.MuteTime;
import com.prilalio.life365.utils.FragmentUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

/*
 * 上课隐身设置
 */

public class MutePeriodActivity extends BaseActivity {
    private FragmentManager mFragmentManager;
    private MutePeriodListFragment mPeriodListFragment;
    /**
     * One detail instance is created lazily and reused for both adding and editing.
     */
    private MutePeriodDetailFragment mPeriodDetailFragment;

    @Override
    public void setContentView() {
        setContentView(R.layout.layout_fragment_container_mute_period);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mFragmentManager = getFragmentManager();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 列表由 initViews 重新添加，不保存旧的 Fragment，免得重建后列表叠成两份
        outState.remove("android:fragments");
    }

    @Override
    public void initViews() {
        if (mPeriodListFragment == null) {
            mPeriodListFragment = new MutePeriodListFragment();
        }

        Bundle args = new Bundle();
        args.putSerializable("curUser", mCurUser);
        args.putSerializable("curObj", mCurObject);

        mPeriodListFragment.setArguments(args);
        FragmentUtils.add(mFragmentManager, R.id.fragment_container, mPeriodListFragment);
    }

    /**
     * Called for MuteTime events on the default bus. It only fires after the registration done in
     * initData.
     */
    @Subcriber
    public void onMuteTimeUpdate(MuteTime item) {
        if (mPeriodDetailFragment == null) {
            mPeriodDetailFragment = new MutePeriodDetailFragment();
        }

        // A fresh Bundle replaces the old arguments each time, so an add after an edit does not
        // carry the earlier muteTimeItem.
        Bundle args = new Bundle();
        args.putSerializable("muteTimeItem", item);
        args.putSerializable("curUser", mCurUser);
        args.putSerializable("curObj", mCurObject);

        mPeriodDetailFragment.setArguments(args);
        FragmentUtils.replace(mFragmentManager, R.id.fragment_container, mPeriodDetailFragment);
    }

    @Override
    public void handleData() {
    }

    public void exit() {
        // isAdded is true only while the detail fragment is attached. Popping the back stack then
        // returns to the list instead of closing the activity.
        if (mPeriodDetailFragment != null && mPeriodDetailFragment.isAdded()) {
            mFragmentManager.popBackStack();
        } else {
            this.finish();
            this.overridePendingTransition(R.anim.push_remain, R.anim.push_right_acc);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ab_left_btn:
                exit();
                break;
            case R.id.iv_ab_right_btn:
                // With four periods listed, a toast shows instead of opening the detail. With
                // three, the add screen opens.
                if (mPeriodListFragment != null && mPeriodListFragment.getListSize() >= 4) {
                    mToast.toastMsg("最多只能添加四条上课隐身时段");
                } else {
                    if (mPeriodDetailFragment == null) {
                        mPeriodDetailFragment = new MutePeriodDetailFragment();
                    }

                    // No muteTimeItem is passed here, which is how the detail fragment is opened
                    // for a new entry rather than an edit.
                    Bundle args = new Bundle();
                    args.putSerializable("curUser", mCurUser);
                    args.putSerializable("curObj", mCurObject);

                    mPeriodDetailFragment.setArguments(args);
                    FragmentUtils.replace(mFragmentManager, R.id.fragment_container, mPeriodDetailFragment);
                }
                break;
        }
    }
}
