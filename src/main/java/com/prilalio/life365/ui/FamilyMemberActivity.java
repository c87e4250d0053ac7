/*
 * Lists the members of the current object, loads them from the server, and lets a user tap a
 * member to open an action dialog to dial them, set or clear an SOS level, hand over management,
 * or remove them. loadData replaces mMemberList with the "members" array followed by the
 * "inviteMembers" array and then refreshes the adapter. Every change request that succeeds calls
 * loadData again instead of editing the list locally. mSelectedMember is set by the item click and
 * read by every action method, so a tap must come before any menu entry runs. loadData is also an
 * EventBus subscriber, registered in initData and unregistered in onDestroy, so an
 * "update_load_family" event posted elsewhere reloads the list.
 */
package com.prilalio.life365.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.j256.ormlite.dao.Dao;
import com.prilalio.life365.MGApp;
import com.prilalio.life365.R;
import com.prilalio.life365.api.ApiClient;
import com.prilalio.life365.api.GlobalNetErrorHandler;
import com.prilalio.life365.bean.FamilyMemberLoadUpdateEvent;
import com.prilalio.life365.bean.MGObject;
import com.prilalio.life365.bean.Member;
import com.prilalio.life365.ui.widget.CommonAdapter;
import com.prilalio.life365.ui.widget.SimpleDialog;
import com.prilalio.life365.ui.widget.SimpleDialogBuilder;
import com.prilalio.life365.ui.widget.SwipeMenuListView;
import com.prilalio.life365.ui.widget.ViewHolder;
import com.prilalio.life365.utils.DimenUtils;
import com.prilalio.life365.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

/**
 * mCurObject, mProgressDialog, mToast, mInflater, mContext and iv_ab_right_btn are not declared
 * here, so they are inherited from BaseActivity. The dialog entries route their clicks through
 * this class's onClick.
 */
public class FamilyMemberActivity extends BaseActivity {

    private SwipeMenuListView mListView;
    /**
     * Content views for the two dialogs: the member action menu and the SOS level picker. Each is
     * inflated once in initViews and reused for every tap.
     */
    private View mContextMenuView, mSOSView;
    private SimpleDialog mSimpleDialog, mSOSdialog;
    /**
     * The member most recently tapped in the list; it is null until the first tap, and every
     * request method reads its userID or mobile.
     */
    private Member mSelectedMember;
    private LinearLayout ll_only_admin_can_use;
    private TextView tv_fm_menu_call, tv_fm_menu_sos, tv_fm_menu_admin, tv_fm_menu_remove;
    private TextView tv_fm_menu_sos1, tv_fm_menu_sos2, tv_fm_menu_sos3;
    private CommonAdapter<Member> mAdapter;
    /**
     * Backing list shared with mAdapter. loadData clears and refills it in place, so the adapter
     * keeps the same reference.
     */
    private List<Member> mMemberList;
    /**
     * Set on each item click: true when the tapped member already has SOS level 1, 2 or 3, so the
     * SOS entry cancels instead of opening the level picker.
     */
    private boolean isCancelSOS = false;

    @Override
    public void setContentView() {
        setContentView(R.layout.layout_swipe_list);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The adapter built in initViews and the refill in loadData both work on this one
        // instance.
        mMemberList = new ArrayList<>();
        // Registration lets loadData receive "update_load_family" events; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews() {
        // Only when the current object reports management does the bar get the invite icon on the
        // right; otherwise -1 is passed in its place.
        if (mCurObject.getIsManagement()) {
            super.setupActionBar(getText(R.string.title_family_members).toString(), 2, R.mipmap.ic_actionbar_back, R.mipmap.ic_actionbar_invite);
        } else {
            super.setupActionBar(getText(R.string.title_family_members).toString(), 1, R.mipmap.ic_actionbar_back, -1);
        }

        mListView = (SwipeMenuListView) findViewById(R.id.swipe_menu_listView);
        mListView.setAdapter(mAdapter = new CommonAdapter<Member>(mContext, mMemberList, R.layout.list_item_family_member) {
            @Override
            public void convert(ViewHolder holder, Member item) {

                // The list and the item are passed together with top, middle and bottom card
                // drawables, so the helper can choose a background from the item's position.
                holder.setBackground(R.id.rl_item_container, mMemberList, item,
                        R.drawable.selector_item_card_top_bg,
                        R.drawable.selector_item_card_middle_bg,
                        R.drawable.selector_item_card_bottom_bg);
                holder.setPadding(R.id.rl_item_container, DimenUtils.dip2px(mContext, 14), DimenUtils.dip2px(mContext, 10), DimenUtils.dip2px(mContext, 10), DimenUtils.dip2px(mContext, 10));

                // The row number is 1-based and found with indexOf. For example, the third entry
                // of a three-item list shows "3".
                holder.setText(R.id.tv_num, "" + (mMemberList.indexOf(item) + 1));
                holder.setText(R.id.tv_tel, item.getMobile());

                // An empty userID marks a member without an account: the relationship text becomes
                // "unregistered" in light grey and the whole tag row is hidden, so the admin and
                // SOS icons are not set.
                if (StringUtils.isEmpty(item.getUserID())) {
                    holder.setText(R.id.tv_relationship, R.string.unregistered);
                    holder.setTextColor(R.id.tv_relationship, getResources().getColor(R.color.skin_main_txt_clr_slight_grey));
                    holder.setVisibility(R.id.ll_tag_wrapper, View.GONE);

                } else {
                    holder.setText(R.id.tv_relationship, item.getRelationShip());
                    holder.setTextColor(R.id.tv_relationship, getResources().getColor(R.color.skin_main_txt_clr_grey));
                    holder.setVisibility(R.id.ll_tag_wrapper, View.VISIBLE);
                    holder.setVisibility(R.id.iv_admin, item.getIsManagement() ? View.VISIBLE : View.GONE);
                    /**
                     *  1:一级SOS,2:二级SOS,3:三级SOS
                     */
                    if (item.getSOSLevel() == 1 || item.getSOSLevel() == 2 || item.getSOSLevel() == 3) {
                        switch (item.getSOSLevel()) {
                            case 1:
                                holder.setImageResource(R.id.iv_sos, R.mipmap.ic_fm_tag_sos1);
                                break;
                            case 2:
                                holder.setImageResource(R.id.iv_sos, R.mipmap.ic_fm_tag_sos2);
                                break;
                            case 3:
                                holder.setImageResource(R.id.iv_sos, R.mipmap.ic_fm_tag_sos3);
                                break;

                        }
                        holder.setVisibility(R.id.iv_sos, View.VISIBLE);
                    } else {
                        holder.setVisibility(R.id.iv_sos, View.GONE);
                    }
                }
            }
        });

        // Inflated without a parent because it becomes dialog content. The four entries below send
        // their clicks to onClick.
        mContextMenuView = mInflater.inflate(R.layout.dialog_layout_fm_set_prop, null);
        tv_fm_menu_call = (TextView) mContextMenuView.findViewById(R.id.tv_fm_menu_call);
        ll_only_admin_can_use = (LinearLayout) mContextMenuView.findViewById(R.id.ll_only_admin_can_use);
        tv_fm_menu_sos = (TextView) mContextMenuView.findViewById(R.id.tv_fm_menu_sos);
        tv_fm_menu_admin = (TextView) mContextMenuView.findViewById(R.id.tv_fm_menu_admin);
        tv_fm_menu_remove = (TextView) mContextMenuView.findViewById(R.id.tv_fm_menu_remove);

        tv_fm_menu_call.setOnClickListener(this);
        tv_fm_menu_sos.setOnClickListener(this);
        tv_fm_menu_admin.setOnClickListener(this);
        tv_fm_menu_remove.setOnClickListener(this);

        // The built-in button group is hidden because the menu entries act as the buttons.
        mSimpleDialog = new SimpleDialogBuilder(mContext)
                .setTitle(R.string.prompt)
                .setContentView(mContextMenuView)
                .create()
                .setBtnGroupVisibility(View.GONE);

        mSOSView = mInflater.inflate(R.layout.dialog_layout_sos_level, null);
        tv_fm_menu_sos1 = (TextView) mSOSView.findViewById(R.id.tv_fm_menu_sos1);
        tv_fm_menu_sos2 = (TextView) mSOSView.findViewById(R.id.tv_fm_menu_sos2);
        tv_fm_menu_sos3 = (TextView) mSOSView.findViewById(R.id.tv_fm_menu_sos3);
        tv_fm_menu_sos1.setOnClickListener(this);
        tv_fm_menu_sos2.setOnClickListener(this);
        tv_fm_menu_sos3.setOnClickListener(this);
        // The level picker is built the same way. Its three entries map directly to setSOS(1),
        // setSOS(2) and setSOS(3) in onClick.
        mSOSdialog = new SimpleDialogBuilder(mContext)
                .setTitle(R.string.prompt)
                .setContentView(mSOSView)
                .create()
                .setBtnGroupVisibility(View.GONE);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // pos indexes mMemberList directly, since the adapter shows that same list in
                // order. The selection changes even when no dialog opens.
                mSelectedMember = mMemberList.get(pos);

                //已经是管理员时不显示菜单.
                if (StringUtils.isEmpty(mSelectedMember.getUserID())
                        || !mSelectedMember.getIsManagement()) {

                    // Only the current object's manager sees the admin-only block. Because the
                    // dialog views are reused across taps, each branch below sets both entries'
                    // visibility explicitly.
                    if (mCurObject.getIsManagement()) {

                        ll_only_admin_can_use.setVisibility(View.VISIBLE);

                        // 1.SOS 2.立即拨打 3.移除成员 4.转移管理员
                        // 未注册的不显示SOS和转移管理员
                        if (!StringUtils.isEmpty(mSelectedMember.getUserID())) {

                            tv_fm_menu_sos.setVisibility(View.VISIBLE);
                            tv_fm_menu_admin.setVisibility(View.VISIBLE);

                            // A set SOS level turns the entry into a cancel action. For example, a
                            // member at level 2 shows the cancel text, and a tap then calls
                            // cancelSOS instead of opening the picker.
                            if (mSelectedMember.getSOSLevel() == 1||mSelectedMember.getSOSLevel() == 2||mSelectedMember.getSOSLevel() == 3) {
                                isCancelSOS = true;
                                tv_fm_menu_sos.setText(getText(R.string.fm_menu_sos_cancle));
                            } else {
                                isCancelSOS = false;
                                tv_fm_menu_sos.setText(getText(R.string.fm_menu_sos));
                            }
                            ll_only_admin_can_use.setVisibility(View.VISIBLE);
                        } else {
                            // For an unregistered member, SOS and admin transfer are hidden;
                            // remove stays visible, because it is never hidden.
                            tv_fm_menu_sos.setVisibility(View.GONE);
                            tv_fm_menu_admin.setVisibility(View.GONE);
                        }
                    } else {
                        ll_only_admin_can_use.setVisibility(View.GONE);
                    }

                    // The dialog title is the relationship for registered members and the phone
                    // number otherwise.
                    if (!StringUtils.isEmpty(mSelectedMember.getUserID())) {
                        mSimpleDialog.setTitle(mSelectedMember.getRelationShip());
                    } else {
                        mSimpleDialog.setTitle(mSelectedMember.getMobile());
                    }
                    mSimpleDialog.show();
                }
            }
        });
    }

    @Override
    public void handleData() {
        // The first load goes through the same method the event bus calls.
        loadData(new FamilyMemberLoadUpdateEvent());
    }

    /**
     * The event carries nothing that is read here; the tag only selects this subscriber.
     */
    @Subcriber(tag = "update_load_family")
    private void loadData(FamilyMemberLoadUpdateEvent evt) {
        ApiClient.getFamilyMembers(mCurObject.getObjectId(), new ApiClient.OnReqStartListener() {
            @Override
            public void onReqStart() {
                mProgressDialog.setMessage(R.string.loading).show();
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Dismissed before parsing so the progress dialog closes on every outcome,
                // including a JSONException, which is only logged.
                mProgressDialog.dismiss();

                try {
                    // Success needs "error" to be present and equal to 0. Otherwise the server's
                    // "reason" or a generic network message is shown, and the list keeps its old
                    // rows.
                    if (response.has("error") && response.getInt("error") == 0) {
                        // getJSONArray throws if either array is missing, which happens before the
                        // list is cleared, so the old rows stay.
                        List<Member> memberListRcv = JSON.parseArray(response.getJSONObject("result").getJSONArray("members").toString(), Member.class);
                        List<Member> inviteMembers = JSON.parseArray(response.getJSONObject("result").getJSONArray("inviteMembers").toString(), Member.class);
                        // Members come first and invited entries after them, so the numbering runs
                        // on. For example, 3 members and 2 invites show rows 1 to 5.
                        mMemberList.clear();
                        mMemberList.addAll(memberListRcv);
                        mMemberList.addAll(inviteMembers);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mToast.toastMsg(response.has("reason") ? response.getString("reason") : getText(R.string.bad_network));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }


    /**
     * Hands management of the current object to the selected member's userID. On success the local
     * MGObject row is saved as no longer managed by this user, the invite button is hidden and the
     * list reloads. If the ORMLite update throws SQLException, it is only logged, and the hide and
     * reload steps after it are skipped.
     */
    private void changeManagement() {
        ApiClient.changeManament(mSelectedMember.getUserID(), mCurObject.getObjectId(), new ApiClient.OnReqStartListener() {
            @Override
            public void onReqStart() {
                mProgressDialog.setMessage(R.string.submit_waiting).show();
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.dismiss();
                try {
                    if (response.has("error") && response.getInt("error") == 0) {
                        mToast.toastMsg(R.string.change_manament_success);
                        //更新本地所监护对象属性
                        Dao<MGObject, String> objectDao = MGObject.getDao(MGApp.getHelper());
                        mCurObject.setIsManagement(false);
                        objectDao.update(mCurObject);
                        iv_ab_right_btn.setVisibility(View.GONE);
                        loadData(new FamilyMemberLoadUpdateEvent());
                    } else if (response.has("reason") && !response.getString("reason").equals("")) {
                        mToast.toastMsg(response.getString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    /**
     * Sends the level chosen in the picker. Success reloads the list; failure shows no message.
     */
    private void setSOS(final int sosLevel) {
        ApiClient.setUserObjSOS(mSelectedMember.getUserID(), mCurObject.getObjectId(), sosLevel, new ApiClient.OnReqStartListener() {
            @Override
            public void onReqStart() {
                mProgressDialog.setMessage("").show();
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.dismiss();
                try {
                    if (response.has("error") && response.getInt("error") == 0) {
                        loadData(new FamilyMemberLoadUpdateEvent());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    /**
     * Uses the same request and reload path as setSOS, with a fixed level. Reached only when
     * isCancelSOS was true at the last tap.
     */
    private void cancelSOS() {
        // 等级 4 表示解除 SOS
        ApiClient.setUserObjSOS(mSelectedMember.getUserID(), mCurObject.getObjectId(), 4, new ApiClient.OnReqStartListener() {
            @Override
            public void onReqStart() {
                mProgressDialog.setMessage("").show();
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.dismiss();
                try {
                    if (response.has("error") && response.getInt("error") == 0) {
                        loadData(new FamilyMemberLoadUpdateEvent());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    /**
     * Asks for confirmation first; only the positive button goes on to the removal request, and
     * cancel just closes the dialog.
     */
    private void removeMember() {
        TextView alertView = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
        alertView.setText(getText(R.string.fm_menu_remove_tips));
        SimpleDialog dialog = new SimpleDialogBuilder(mContext)
                .setContentView(alertView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        removeUserObjMember();
                    }
                })
                .create();
        dialog.show();
    }

    private void removeUserObjMember() {
        // Unregistered members are identified by mobile number and registered ones by userID, each
        // through its own endpoint. Both branches reload on success and show del_failed otherwise.
        if (StringUtils.isEmpty(mSelectedMember.getUserID())) {
            ApiClient.removeUserObjMember(mSelectedMember.getMobile(), mCurObject.getObjectId(), new ApiClient.OnReqStartListener() {
                @Override
                public void onReqStart() {
                    mProgressDialog.setMessage("").show();
                }
            }, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mProgressDialog.dismiss();
                    try {
                        if (response.has("error") && response.getInt("error") == 0) {
                            // 更新成功,刷新本地数据
                            loadData(new FamilyMemberLoadUpdateEvent());
                        } else {
                            mToast.toastMsg(R.string.del_failed);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
        } else {
            ApiClient.removeUserObjMember_Registered(mSelectedMember.getUserID(), mCurObject.getObjectId(), new ApiClient.OnReqStartListener() {
                @Override
                public void onReqStart() {
                    mProgressDialog.setMessage("").show();
                }
            }, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mProgressDialog.dismiss();
                    try {
                        if (response.has("error") && response.getInt("error") == 0) {
                            // 更新成功,刷新本地数据
                            loadData(new FamilyMemberLoadUpdateEvent());
                        } else {
                            mToast.toastMsg(R.string.del_failed);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ab_left_btn:
                finish();
                overridePendingTransition(R.anim.push_remain, R.anim.push_right_acc);
                break;
            case R.id.iv_ab_right_btn:
                // The cap counts members and invites together. With 25 rows the invite screen is
                // refused; with 24 it opens.
                if (mMemberList.size() >= 25) {
                    mToast.toastMsg(R.string.at_most_25_members);
                } else {
                    /*设置 - 邀请加入监护对象(添加成员)*/
                    startActivity(new Intent(mContext, FamilyMemberInviteActivity.class));
                }
                break;
            case R.id.tv_fm_menu_call:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Uri data = Uri.parse("tel:" + mSelectedMember.getMobile());
                intent.setData(data);
                startActivity(intent);
                mSimpleDialog.dismiss();
                break;
            case R.id.tv_fm_menu_sos:
                // isCancelSOS, set by the last item click, decides between opening the level
                // picker and clearing the level.
                if (!isCancelSOS) {
                    mSimpleDialog.dismiss();
                    mSOSdialog.setTitle(mSelectedMember.getRelationShip());
                    mSOSdialog.show();
                } else {
                    mSimpleDialog.dismiss();
                    cancelSOS();
                }
                break;
            case R.id.tv_fm_menu_admin:
                // 转移管理员后要刷新等待更新的数据集合
                mSimpleDialog.dismiss();
                // Transfers management to mSelectedMember right away, with no confirmation step,
                // unlike removal.
                changeManagement();
                break;
            case R.id.tv_fm_menu_remove:
                // Removal goes through the confirmation dialog in removeMember before any request
                // is sent.
                mSimpleDialog.dismiss();
                removeMember();
                break;
            case R.id.tv_fm_cancel:
                mSimpleDialog.dismiss();
                break;
            case R.id.tv_fm_menu_sos1:
                mSOSdialog.dismiss();
                setSOS(1);
                break;
            case R.id.tv_fm_menu_sos2:
                mSOSdialog.dismiss();
                setSOS(2);
                break;
            case R.id.tv_fm_menu_sos3:
                mSOSdialog.dismiss();
                setSOS(3);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in initData, so no further reload events
        // reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
