/*
 * Connects the views of the HDManualCtrlActivity screen to that activity's fields and sends their
 * clicks to its handler methods, using ButterKnife's Finder. bind goes through a long list of
 * layout ids. For each one it looks up a required view, casts it to the field's type and stores it
 * on the target. For clickable ids it also attaches a DebouncingOnClickListener that passes the
 * clicked view to one of the activity's methods. unbind sets the same fields back to null, and
 * since only bind assigns them, calling unbind first merely nulls fields that are already null.
 */
package com.belrelin.rxdrone;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * The binder is typed on T, so the same code serves HDManualCtrlActivity and any subclass of it.
 * It writes the target's fields and calls its handlers directly, so those members must be
 * reachable from this package and cannot be private.
 */
public class HDManualCtrlActivity$$ViewBinder<T extends HDManualCtrlActivity>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Each binding pairs a lookup with a cast. findRequiredView throws an IllegalStateException
     * quoting the description string when the id is absent, and castView reports a wrong view type
     * the same way. The quoted field and method names are therefore what shows up in the crash
     * message. Lookups run top to bottom, so the first missing id stops bind and leaves every
     * later field unassigned.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local view is reused for every lookup. Because it keeps being reassigned, the
        // listeners below cannot capture it, so each one works with the clicked view handed to it
        // as p0.
        View view;
        // total_time is a field-only binding, like many below. The view is stored on the activity,
        // but this binder attaches no listener to it.
        view = finder.findRequiredView(source, R.id.total_time, "field 'total_time'");
        target.total_time = finder.castView(view, R.id.total_time, "field 'total_time'");
        view = finder.findRequiredView(source, R.id.current_time, "field 'current_time'");
        target.current_time = finder.castView(view, R.id.current_time, "field 'current_time'");
        view = finder.findRequiredView(source, R.id.scale_num, "field 'scale_num'");
        target.scale_num = finder.castView(view, R.id.scale_num, "field 'scale_num'");
        // The description names both the field and the method 'onClick', so an error for this id
        // points a maintainer at both places that depend on it.
        view = finder.findRequiredView(source, R.id.con_bizhang, "field 'con_bizhang' and method 'onClick'");
        target.con_bizhang = finder.castView(view, R.id.con_bizhang, "field 'con_bizhang'");
        // DebouncingOnClickListener keeps one enabled flag shared by all its instances and
        // re-enables it by posting to the view. A second tap on any debounced view before that
        // post runs is dropped, and only then does doClick forward to the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                // con_bizhang, con_panorama and many later views all call the same onClick, so
                // that method can only tell them apart from the view it receives, for example by
                // its id.
                target.onClick(p0);
            }
        });
        // tip_bizhang sits next to con_bizhang in this list but gets no listener; only con_bizhang
        // forwards clicks.
        view = finder.findRequiredView(source, R.id.tip_bizhang, "field 'tip_bizhang'");
        target.tip_bizhang = finder.castView(view, R.id.tip_bizhang, "field 'tip_bizhang'");
        view = finder.findRequiredView(source, R.id.con_panorama, "field 'con_panorama' and method 'onClick'");
        target.con_panorama = finder.castView(view, R.id.con_panorama, "field 'con_panorama'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The tip containers, images and texts below are stored only. Their order here matters
        // only for which missing id is reported first, since lookup stops at the first failure.
        view = finder.findRequiredView(source, R.id.con_tips, "field 'con_tips'");
        target.con_tips = finder.castView(view, R.id.con_tips, "field 'con_tips'");
        view = finder.findRequiredView(source, R.id.con_tips1, "field 'con_tips1'");
        target.con_tips1 = finder.castView(view, R.id.con_tips1, "field 'con_tips1'");
        view = finder.findRequiredView(source, R.id.tip_image1, "field 'tip_image1'");
        target.tip_image1 = finder.castView(view, R.id.tip_image1, "field 'tip_image1'");
        view = finder.findRequiredView(source, R.id.tip_text1, "field 'tip_text1'");
        target.tip_text1 = finder.castView(view, R.id.tip_text1, "field 'tip_text1'");
        view = finder.findRequiredView(source, R.id.tip_text3, "field 'tip_text3'");
        target.tip_text3 = finder.castView(view, R.id.tip_text3, "field 'tip_text3'");
        view = finder.findRequiredView(source, R.id.tip_image2, "field 'tip_image2'");
        target.tip_image2 = finder.castView(view, R.id.tip_image2, "field 'tip_image2'");
        view = finder.findRequiredView(source, R.id.tip_text2, "field 'tip_text2'");
        target.tip_text2 = finder.castView(view, R.id.tip_text2, "field 'tip_text2'");
        // waitting is used exactly as declared. The field name and the R.id constant must both
        // match what the activity and the layout define, or this class does not compile.
        view = finder.findRequiredView(source, R.id.waitting, "field 'waitting'");
        target.waitting = finder.castView(view, R.id.waitting, "field 'waitting'");
        // choose_hd forwards to onClick like con_bizhang, so onClick's dispatch also has to cover
        // this id.
        view = finder.findRequiredView(source, R.id.choose_hd, "field 'choose_hd' and method 'onClick'");
        target.choose_hd = finder.castView(view, R.id.choose_hd, "field 'choose_hd'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // ivAddMusic, tvMusicName and ivMusicDel are camel-case fields read from snake-case ids.
        // The description string carries the field name, so search by id when tracing a failure
        // back to the layout.
        view = finder.findRequiredView(source, R.id.iv_add_music, "field 'ivAddMusic' and method 'onClick'");
        target.ivAddMusic = finder.castView(view, R.id.iv_add_music, "field 'ivAddMusic'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_music_name, "field 'tvMusicName' and method 'onClick'");
        target.tvMusicName = finder.castView(view, R.id.tv_music_name, "field 'tvMusicName'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_music_del, "field 'ivMusicDel' and method 'onClick'");
        target.ivMusicDel = finder.castView(view, R.id.iv_music_del, "field 'ivMusicDel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // ptz_picture and ptz_layout are stored only. The separate ptz id near the end of bind is
        // a different view, bound for clicks alone.
        view = finder.findRequiredView(source, R.id.ptz_picture, "field 'ptz_picture'");
        target.ptz_picture = finder.castView(view, R.id.ptz_picture, "field 'ptz_picture'");
        view = finder.findRequiredView(source, R.id.ptz_layout, "field 'ptz_layout'");
        target.ptz_layout = finder.castView(view, R.id.ptz_layout, "field 'ptz_layout'");
        view = finder.findRequiredView(source, R.id.tranRudder, "field 'tranRudder'");
        target.tranRudder = finder.castView(view, R.id.tranRudder, "field 'tranRudder'");
        view = finder.findRequiredView(source, R.id.hd_ac, "field 'hd_ac'");
        target.hd_ac = finder.castView(view, R.id.hd_ac, "field 'hd_ac'");
        view = finder.findRequiredView(source, R.id.video_layout, "field 'video_layout'");
        target.video_layout = finder.castView(view, R.id.video_layout, "field 'video_layout'");
        // mode_layout goes to its own handler, setMode, not to onClick. The method named in the
        // description matches the one doClick calls, which keeps error messages and behaviour in
        // agreement.
        view = finder.findRequiredView(source, R.id.mode_layout, "field 'mode_layout' and method 'setMode'");
        target.mode_layout = finder.castView(view, R.id.mode_layout, "field 'mode_layout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.setMode(p0);
            }
        });
        // modeText and onText are read from text_mode and text_on. Here the field names reverse
        // the order of the words in the ids.
        view = finder.findRequiredView(source, R.id.text_mode, "field 'modeText'");
        target.modeText = finder.castView(view, R.id.text_mode, "field 'modeText'");
        view = finder.findRequiredView(source, R.id.text_on, "field 'onText'");
        target.onText = finder.castView(view, R.id.text_on, "field 'onText'");
        // con_drawline sends its clicks to drawline rather than onClick.
        view = finder.findRequiredView(source, R.id.con_drawline, "field 'con_drawline' and method 'drawline'");
        target.con_drawline = finder.castView(view, R.id.con_drawline, "field 'con_drawline'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.drawline(p0);
            }
        });
        // pathview comes from the con_pathview id. Field and id names differ, so look for the id
        // when following where this view is declared.
        view = finder.findRequiredView(source, R.id.con_pathview, "field 'pathview'");
        target.pathview = finder.castView(view, R.id.con_pathview, "field 'pathview'");
        // palm_follow is read from con_palm_follow and forwards to setPalmFollow.
        view = finder.findRequiredView(source, R.id.con_palm_follow, "field 'palm_follow' and method 'setPalmFollow'");
        target.palm_follow = finder.castView(view, R.id.con_palm_follow, "field 'palm_follow'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.setPalmFollow(p0);
            }
        });
        // flyText and fileText are stored only, read from text_fly and text_file.
        view = finder.findRequiredView(source, R.id.text_fly, "field 'flyText'");
        target.flyText = finder.castView(view, R.id.text_fly, "field 'flyText'");
        view = finder.findRequiredView(source, R.id.text_file, "field 'fileText'");
        target.fileText = finder.castView(view, R.id.text_file, "field 'fileText'");
        // The twelve arrow images split by id suffix. Ids without a trailing r feed the left*
        // fields, and ids ending in r feed the right* fields, even where that id begins with
        // left_.
        view = finder.findRequiredView(source, R.id.left_up_img, "field 'leftUp'");
        target.leftUp = finder.castView(view, R.id.left_up_img, "field 'leftUp'");
        view = finder.findRequiredView(source, R.id.left_down_img, "field 'leftDown'");
        target.leftDown = finder.castView(view, R.id.left_down_img, "field 'leftDown'");
        view = finder.findRequiredView(source, R.id.roll_left_img, "field 'leftRLeft'");
        target.leftRLeft = finder.castView(view, R.id.roll_left_img, "field 'leftRLeft'");
        view = finder.findRequiredView(source, R.id.roll_right_img, "field 'leftRRight'");
        target.leftRRight = finder.castView(view, R.id.roll_right_img, "field 'leftRRight'");
        view = finder.findRequiredView(source, R.id.pitch_up_img, "field 'leftRUp'");
        target.leftRUp = finder.castView(view, R.id.pitch_up_img, "field 'leftRUp'");
        view = finder.findRequiredView(source, R.id.pitch_down_img, "field 'leftRDown'");
        target.leftRDown = finder.castView(view, R.id.pitch_down_img, "field 'leftRDown'");
        // rightUp is read from left_up_imgr. Changing either the id or this pairing changes which
        // image the field refers to.
        view = finder.findRequiredView(source, R.id.left_up_imgr, "field 'rightUp'");
        target.rightUp = finder.castView(view, R.id.left_up_imgr, "field 'rightUp'");
        view = finder.findRequiredView(source, R.id.left_down_imgr, "field 'rightDown'");
        target.rightDown = finder.castView(view, R.id.left_down_imgr, "field 'rightDown'");
        view = finder.findRequiredView(source, R.id.roll_left_imgr, "field 'rightLLeft'");
        target.rightLLeft = finder.castView(view, R.id.roll_left_imgr, "field 'rightLLeft'");
        view = finder.findRequiredView(source, R.id.roll_right_imgr, "field 'rightLRight'");
        target.rightLRight = finder.castView(view, R.id.roll_right_imgr, "field 'rightLRight'");
        view = finder.findRequiredView(source, R.id.pitch_up_imgr, "field 'rightLUp'");
        target.rightLUp = finder.castView(view, R.id.pitch_up_imgr, "field 'rightLUp'");
        view = finder.findRequiredView(source, R.id.pitch_down_imgr, "field 'rightLDown'");
        target.rightLDown = finder.castView(view, R.id.pitch_down_imgr, "field 'rightLDown'");
        // rocker_hide and topRudder are stored only, with no listener from this binder.
        view = finder.findRequiredView(source, R.id.rocker_hide, "field 'rocker_hide'");
        target.rocker_hide = finder.castView(view, R.id.rocker_hide, "field 'rocker_hide'");
        view = finder.findRequiredView(source, R.id.topRudder, "field 'topRudder'");
        target.topRudder = finder.castView(view, R.id.topRudder, "field 'topRudder'");
        // Four layouts are bound here: two from the classic_ ids and two from the
        // righthand_classic_ ids, each pair split into a left and a right field.
        view = finder.findRequiredView(source, R.id.classic_left_layout, "field 'classicLeft'");
        target.classicLeft = finder.castView(view, R.id.classic_left_layout, "field 'classicLeft'");
        view = finder.findRequiredView(source, R.id.classic_right_layout, "field 'classicRight'");
        target.classicRight = finder.castView(view, R.id.classic_right_layout, "field 'classicRight'");
        view = finder.findRequiredView(source, R.id.righthand_classic_left_layout, "field 'rightClassicLeft'");
        target.rightClassicLeft = finder.castView(view, R.id.righthand_classic_left_layout, "field 'rightClassicLeft'");
        view = finder.findRequiredView(source, R.id.righthand_classic_right_layout, "field 'rightClassicRight'");
        target.rightClassicRight = finder.castView(view, R.id.righthand_classic_right_layout, "field 'rightClassicRight'");
        // tvRecTime, record_flag and rl_rec_time are stored only and have no click handling here.
        view = finder.findRequiredView(source, R.id.tvRecTime, "field 'tvRecTime'");
        target.tvRecTime = finder.castView(view, R.id.tvRecTime, "field 'tvRecTime'");
        view = finder.findRequiredView(source, R.id.record_flag, "field 'record_flag'");
        target.record_flag = finder.castView(view, R.id.record_flag, "field 'record_flag'");
        view = finder.findRequiredView(source, R.id.rl_rec_time, "field 'rl_rec_time'");
        target.rl_rec_time = finder.castView(view, R.id.rl_rec_time, "field 'rl_rec_time'");
        // rl_manual is read from rl_manualview; the field name drops the view suffix of the id.
        view = finder.findRequiredView(source, R.id.rl_manualview, "field 'rl_manual'");
        target.rl_manual = finder.castView(view, R.id.rl_manualview, "field 'rl_manual'");
        // zhongliBtn is read from con_zhongli and forwards to manualBtnClick.
        view = finder.findRequiredView(source, R.id.con_zhongli, "field 'zhongliBtn' and method 'manualBtnClick'");
        target.zhongliBtn = finder.castView(view, R.id.con_zhongli, "field 'zhongliBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.manualBtnClick(p0);
            }
        });
        // manualView and motionView are stored only; this binder gives them no listener.
        view = finder.findRequiredView(source, R.id.manualView, "field 'manualView'");
        target.manualView = finder.castView(view, R.id.manualView, "field 'manualView'");
        view = finder.findRequiredView(source, R.id.motionView, "field 'motionView'");
        target.motionView = finder.castView(view, R.id.motionView, "field 'motionView'");
        // con_takeoff forwards to takeoff, and con_land below forwards to land, each through its
        // own handler.
        view = finder.findRequiredView(source, R.id.con_takeoff, "field 'con_takeoff' and method 'takeoff'");
        target.con_takeoff = finder.castView(view, R.id.con_takeoff, "field 'con_takeoff'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.takeoff(p0);
            }
        });
        // open_palmVideo is read from con_palm and calls openPalmVideo, so field, id and method
        // names all differ here.
        view = finder.findRequiredView(source, R.id.con_palm, "field 'open_palmVideo' and method 'openPalmVideo'");
        target.open_palmVideo = finder.castView(view, R.id.con_palm, "field 'open_palmVideo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.openPalmVideo(p0);
            }
        });
        // con_face is routed to chooseMode rather than onClick.
        view = finder.findRequiredView(source, R.id.con_face, "field 'con_face' and method 'chooseMode'");
        target.con_face = finder.castView(view, R.id.con_face, "field 'con_face'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.chooseMode(p0);
            }
        });
        // con_file goes to the shared onClick, as does con_file1 further down, so onClick receives
        // both ids.
        view = finder.findRequiredView(source, R.id.con_file, "field 'con_file' and method 'onClick'");
        target.con_file = finder.castView(view, R.id.con_file, "field 'con_file'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.con_music, "field 'con_music' and method 'onClick'");
        target.con_music = finder.castView(view, R.id.con_music, "field 'con_music'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // con_land forwards to land.
        view = finder.findRequiredView(source, R.id.con_land, "field 'con_land' and method 'land'");
        target.con_land = finder.castView(view, R.id.con_land, "field 'con_land'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.land(p0);
            }
        });
        // The con_stop field holds the view with id con_rl_stop, not the one with id con_stop. The
        // con_stop id is bound further down only for its click, which calls stop. Code reading
        // this field and code handling stop clicks therefore deal with two different views.
        view = finder.findRequiredView(source, R.id.con_rl_stop, "field 'con_stop'");
        target.con_stop = finder.castView(view, R.id.con_rl_stop, "field 'con_stop'");
        // con_rockercon forwards to rockercon.
        view = finder.findRequiredView(source, R.id.con_rockercon, "field 'con_rockercon' and method 'rockercon'");
        target.con_rockercon = finder.castView(view, R.id.con_rockercon, "field 'con_rockercon'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.rockercon(p0);
            }
        });
        // change_fix calls changeFix, and con_fix below calls openFix: two views with two separate
        // handlers.
        view = finder.findRequiredView(source, R.id.change_fix, "field 'change_fix' and method 'changeFix'");
        target.change_fix = finder.castView(view, R.id.change_fix, "field 'change_fix'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.changeFix(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.con_fix, "field 'con_fix' and method 'openFix'");
        target.con_fix = finder.castView(view, R.id.con_fix, "field 'con_fix'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.openFix(p0);
            }
        });
        // con_body goes to the shared onClick.
        view = finder.findRequiredView(source, R.id.con_body, "field 'con_body' and method 'onClick'");
        target.con_body = finder.castView(view, R.id.con_body, "field 'con_body'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // calibration is both a field and a handler name. Java keeps them apart, so
        // target.calibration is the view and target.calibration(p0) is the call.
        view = finder.findRequiredView(source, R.id.con_calibration, "field 'calibration' and method 'calibration'");
        target.calibration = finder.castView(view, R.id.con_calibration, "field 'calibration'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.calibration(p0);
            }
        });
        // The takephoto field is paired with the takePhoto method, and takevideo with takeVideo.
        // The names differ only in case.
        view = finder.findRequiredView(source, R.id.con_takephoto, "field 'takephoto' and method 'takePhoto'");
        target.takephoto = finder.castView(view, R.id.con_takephoto, "field 'takephoto'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.takePhoto(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.con_video, "field 'takevideo' and method 'takeVideo'");
        target.takevideo = finder.castView(view, R.id.con_video, "field 'takevideo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.takeVideo(p0);
            }
        });
        // ll_trim and trim1 through trim4 are stored only and read from con_ll_trim and trim_1
        // through trim_4.
        view = finder.findRequiredView(source, R.id.con_ll_trim, "field 'll_trim'");
        target.ll_trim = finder.castView(view, R.id.con_ll_trim, "field 'll_trim'");
        view = finder.findRequiredView(source, R.id.trim_1, "field 'trim1'");
        target.trim1 = finder.castView(view, R.id.trim_1, "field 'trim1'");
        view = finder.findRequiredView(source, R.id.trim_2, "field 'trim2'");
        target.trim2 = finder.castView(view, R.id.trim_2, "field 'trim2'");
        view = finder.findRequiredView(source, R.id.trim_3, "field 'trim3'");
        target.trim3 = finder.castView(view, R.id.trim_3, "field 'trim3'");
        view = finder.findRequiredView(source, R.id.trim_4, "field 'trim4'");
        target.trim4 = finder.castView(view, R.id.trim_4, "field 'trim4'");
        // btn_speed is read from con_speed and forwards to speed.
        view = finder.findRequiredView(source, R.id.con_speed, "field 'btn_speed' and method 'speed'");
        target.btn_speed = finder.castView(view, R.id.con_speed, "field 'btn_speed'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.speed(p0);
            }
        });
        // vr is both a field and a method on the target, as with calibration above.
        view = finder.findRequiredView(source, R.id.con_vr, "field 'vr' and method 'vr'");
        target.vr = finder.castView(view, R.id.con_vr, "field 'vr'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.vr(p0);
            }
        });
        // rollView is read from con_roll and calls roll, while con_roll_center calls roll_center.
        // These are two views with separate handlers.
        view = finder.findRequiredView(source, R.id.con_roll, "field 'rollView' and method 'roll'");
        target.rollView = finder.castView(view, R.id.con_roll, "field 'rollView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.roll(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.con_roll_center, "field 'con_roll_center' and method 'roll_center'");
        target.con_roll_center = finder.castView(view, R.id.con_roll_center, "field 'con_roll_center'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.roll_center(p0);
            }
        });
        // con_return forwards to retrun. The call must match the method declared on the activity.
        view = finder.findRequiredView(source, R.id.con_return, "field 'con_return' and method 'retrun'");
        target.con_return = finder.castView(view, R.id.con_return, "field 'con_return'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.retrun(p0);
            }
        });
        // hd_con_rev forwards to hdRev.
        view = finder.findRequiredView(source, R.id.hd_con_rev, "field 'hd_con_rev' and method 'hdRev'");
        target.hd_con_rev = finder.castView(view, R.id.hd_con_rev, "field 'hd_con_rev'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.hdRev(p0);
            }
        });
        // The onhead field is read from con_nohead and forwards to onHead, a method whose name
        // differs from the field only in case.
        view = finder.findRequiredView(source, R.id.con_nohead, "field 'onhead' and method 'onHead'");
        target.onhead = finder.castView(view, R.id.con_nohead, "field 'onhead'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onHead(p0);
            }
        });
        // left_layout_hide and right_layout_hide skip castView and take the plain View. Their
        // fields must be declared with a type a View can be assigned to without a cast, and no
        // type check with a field-specific message happens for them.
        view = finder.findRequiredView(source, R.id.left_layout_hide, "field 'left_layout_hide'");
        target.left_layout_hide = view;
        view = finder.findRequiredView(source, R.id.right_layout_hide, "field 'right_layout_hide'");
        target.right_layout_hide = view;
        // mLoadingView is read from ctrl_progressbar.
        view = finder.findRequiredView(source, R.id.ctrl_progressbar, "field 'mLoadingView'");
        target.mLoadingView = finder.castView(view, R.id.ctrl_progressbar, "field 'mLoadingView'");
        // tv_time and gesture_thum are stored only, read from hd_con_time and gesture_thum.
        view = finder.findRequiredView(source, R.id.hd_con_time, "field 'tv_time'");
        target.tv_time = finder.castView(view, R.id.hd_con_time, "field 'tv_time'");
        view = finder.findRequiredView(source, R.id.gesture_thum, "field 'gesture_thum'");
        target.gesture_thum = finder.castView(view, R.id.gesture_thum, "field 'gesture_thum'");
        // switchCamera is read from hd_con_vga and calls a method of the same name; switchCamera2
        // does the same with hd_con_vga2.
        view = finder.findRequiredView(source, R.id.hd_con_vga, "field 'switchCamera' and method 'switchCamera'");
        target.switchCamera = finder.castView(view, R.id.hd_con_vga, "field 'switchCamera'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.switchCamera(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.hd_con_vga2, "field 'switchCamera2' and method 'switchCamera2'");
        target.switchCamera2 = finder.castView(view, R.id.hd_con_vga2, "field 'switchCamera2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.switchCamera2(p0);
            }
        });
        // con_rotate goes to the shared onClick.
        view = finder.findRequiredView(source, R.id.con_rotate, "field 'con_rotate' and method 'onClick'");
        target.con_rotate = finder.castView(view, R.id.con_rotate, "field 'con_rotate'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // con_backc forwards to back, and con_menu below forwards to setMenu.
        view = finder.findRequiredView(source, R.id.con_backc, "field 'con_backc' and method 'back'");
        target.con_backc = finder.castView(view, R.id.con_backc, "field 'con_backc'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.back(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.con_menu, "field 'con_menu' and method 'setMenu'");
        target.con_menu = finder.castView(view, R.id.con_menu, "field 'con_menu'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.setMenu(p0);
            }
        });
        // return_control is read from con_return_control and goes to onClick. It is distinct from
        // con_return, whose clicks go to retrun.
        view = finder.findRequiredView(source, R.id.con_return_control, "field 'return_control' and method 'onClick'");
        target.return_control = finder.castView(view, R.id.con_return_control, "field 'return_control'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // con_music_select, con_hide, con_file1, con_filter and con_light all forward to onClick,
        // adding to the ids that method has to distinguish.
        view = finder.findRequiredView(source, R.id.con_music_select, "field 'con_music_select' and method 'onClick'");
        target.con_music_select = finder.castView(view, R.id.con_music_select, "field 'con_music_select'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.con_hide, "field 'con_hide' and method 'onClick'");
        target.con_hide = finder.castView(view, R.id.con_hide, "field 'con_hide'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.con_file1, "field 'con_file1' and method 'onClick'");
        target.con_file1 = finder.castView(view, R.id.con_file1, "field 'con_file1'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.con_filter, "field 'con_filter' and method 'onClick'");
        target.con_filter = finder.castView(view, R.id.con_filter, "field 'con_filter'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.con_light, "field 'con_light' and method 'onClick'");
        target.con_light = finder.castView(view, R.id.con_light, "field 'con_light'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // linear_bat, img_baterry and tv_height are stored only, with no listener from this
        // binder.
        view = finder.findRequiredView(source, R.id.linear_bat, "field 'linear_bat'");
        target.linear_bat = finder.castView(view, R.id.linear_bat, "field 'linear_bat'");
        view = finder.findRequiredView(source, R.id.img_baterry, "field 'img_baterry'");
        target.img_baterry = finder.castView(view, R.id.img_baterry, "field 'img_baterry'");
        view = finder.findRequiredView(source, R.id.tv_height, "field 'tv_height'");
        target.tv_height = finder.castView(view, R.id.tv_height, "field 'tv_height'");
        // The remaining bindings set no field: each view is looked up only so a listener can be
        // attached. The lookup is still required, so the layout must contain every one of these
        // ids. The activity keeps no reference to them, and unbind has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.con_stop, "method 'stop'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.stop(p0);
            }
        });
        // test, test2, know, know1 and ptz all forward to the shared onClick.
        view = finder.findRequiredView(source, R.id.test, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.test2, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.know, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.know1, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // ptz is the last lookup; if it is missing, every field above has already been assigned
        // before the exception.
        view = finder.findRequiredView(source, R.id.ptz, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Sets the fields that bind assigned back to null, in the same order, so the activity no
     * longer holds those views. Listeners attached in bind stay on the views; only the fields are
     * cleared.
     */
    @Override public void unbind(T target) {
        // Each null here pairs with one field assignment in bind, so a new field binding above
        // needs a matching line here.
        target.total_time = null;
        target.current_time = null;
        target.scale_num = null;
        target.con_bizhang = null;
        target.tip_bizhang = null;
        target.con_panorama = null;
        target.con_tips = null;
        target.con_tips1 = null;
        target.tip_image1 = null;
        target.tip_text1 = null;
        target.tip_text3 = null;
        target.tip_image2 = null;
        target.tip_text2 = null;
        target.waitting = null;
        target.choose_hd = null;
        target.ivAddMusic = null;
        target.tvMusicName = null;
        target.ivMusicDel = null;
        target.ptz_picture = null;
        target.ptz_layout = null;
        target.tranRudder = null;
        target.hd_ac = null;
        target.video_layout = null;
        target.mode_layout = null;
        target.modeText = null;
        target.onText = null;
        target.con_drawline = null;
        target.pathview = null;
        target.palm_follow = null;
        target.flyText = null;
        target.fileText = null;
        target.leftUp = null;
        target.leftDown = null;
        target.leftRLeft = null;
        target.leftRRight = null;
        target.leftRUp = null;
        target.leftRDown = null;
        target.rightUp = null;
        target.rightDown = null;
        target.rightLLeft = null;
        target.rightLRight = null;
        target.rightLUp = null;
        target.rightLDown = null;
        target.rocker_hide = null;
        target.topRudder = null;
        target.classicLeft = null;
        target.classicRight = null;
        target.rightClassicLeft = null;
        target.rightClassicRight = null;
        target.tvRecTime = null;
        target.record_flag = null;
        target.rl_rec_time = null;
        target.rl_manual = null;
        target.zhongliBtn = null;
        target.manualView = null;
        target.motionView = null;
        target.con_takeoff = null;
        target.open_palmVideo = null;
        target.con_face = null;
        target.con_file = null;
        target.con_music = null;
        target.con_land = null;
        // This con_stop is the field read from con_rl_stop. The click-only con_stop id has no
        // field to clear.
        target.con_stop = null;
        target.con_rockercon = null;
        target.change_fix = null;
        target.con_fix = null;
        target.con_body = null;
        target.calibration = null;
        target.takephoto = null;
        target.takevideo = null;
        target.ll_trim = null;
        target.trim1 = null;
        target.trim2 = null;
        target.trim3 = null;
        target.trim4 = null;
        target.btn_speed = null;
        target.vr = null;
        target.rollView = null;
        target.con_roll_center = null;
        target.con_return = null;
        target.hd_con_rev = null;
        target.onhead = null;
        // left_layout_hide and right_layout_hide were stored without a cast but are cleared the
        // same way as the rest.
        target.left_layout_hide = null;
        target.right_layout_hide = null;
        target.mLoadingView = null;
        target.tv_time = null;
        target.gesture_thum = null;
        target.switchCamera = null;
        target.switchCamera2 = null;
        target.con_rotate = null;
        target.con_backc = null;
        target.con_menu = null;
        target.return_control = null;
        target.con_music_select = null;
        target.con_hide = null;
        target.con_file1 = null;
        target.con_filter = null;
        target.con_light = null;
        target.linear_bat = null;
        target.img_baterry = null;
        // tv_height is the last field bind assigns. The six click-only ids after it in bind have
        // no entry here.
        target.tv_height = null;
    }
}
