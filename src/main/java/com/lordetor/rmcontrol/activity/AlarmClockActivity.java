/*
 * Lets the user pick a wake time and bed or massage actions, then programs them as a timed alarm
 * on the Bluetooth control box through utils. initData shows only the option rows named in
 * utils.alarmCommandList and sorts their boxes into a bed list, where one box is checked at a
 * time, and a massage list that allows several. It then re-checks the boxes saved for the
 * connected device. The set button turns the picked time into minutes from now, combineCommand
 * reduces the checked tags to one command string, and sendData writes that as two frames. onUpdate
 * waits for the box's reply before saving or clearing the stored selection and the alarm icon.
 */
package com.lordetor.rmcontrol.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.base.BaseActivity;
import com.lordetor.rmcontrol.bean.AlarmFunBean;
import com.lordetor.rmcontrol.tools.LogUtil;
import com.lordetor.rmcontrol.tools.SpDataUtil;
import com.lordetor.rmcontrol.tools.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AlarmClockActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    /**
     * Minutes in one day; sent as the delay when the picker was never moved or shows the current
     * hour and minute.
     */
    private static final int TOTAL_MINS = 60 * 24;

    /**
     * Key given to SpDataUtil together with the device address, so each device keeps its own saved
     * alarm selection.
     */
    private static final String ALARM_CLOCK = "ALARM_CLOCK";

    private TimePicker time_picker;
    /**
     * Each row wraps one checkbox; initData hides them all and shows only those named in
     * utils.alarmCommandList.
     */
    private LinearLayout llMode1, llMode2, llTv, llAntiSnore, ll_zg, llLounge, llFlatSleep, llM1, llM2, llM3, llBuzzer, llAllOn, llHeadOn, llFootOn;
    private CheckBox cbMode1 ,cbMode2, cbTv, cb_snore, cb_zg, cb_lounge, cbFlatSleep, cb_m1, cb_m2, cb_m3, cb_buzzer, cb_all_on, cb_head_on, cb_foot_on;
    /**
     * bedCheckBoxeList holds the shown bed boxes, and onCheckedChanged unchecks the rest when one
     * is checked; masCheckBoxeList holds the shown massage boxes, which may be checked together.
     * Both stay null until initData runs.
     */
    private List<CheckBox> bedCheckBoxeList, masCheckBoxeList;
    /**
     * Its background shows the alarm drawable while a selection is stored and is cleared after a
     * confirmed cancel.
     */
    private Button btn_icon;
    /**
     * Reply frames from the box that onUpdate compares against to confirm a set or a cancel.
     */
    private final String RX_ALARM_CLOCK_SET = "6e07010177";
    private final String RX_ALARM_CLOCK_CANCEL = "6e07010278";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm_clock);

        // initView must run first: initData reads time_picker and adds the box fields to the
        // lists, and these would still be null otherwise.
        initView();
        initData();
    }

    /**
     * Routes button clicks to onClick and box changes to onCheckedChanged, then, by
     * utils.localInterfaceNo, relabels some rows or swaps the background for certain interface
     * codes; any other code keeps the layout as inflated.
     */
    public void initView() {
        btn_icon = findViewById(R.id.btn_icon);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_set_alarm).setOnClickListener(this);
        findViewById(R.id.btn_cancel_alarm).setOnClickListener(this);

        time_picker = findViewById(R.id.time_picker);

        cbMode1 = findViewById(R.id.cbMode1);
        cbMode1.setOnCheckedChangeListener(this);
        cbMode2 = findViewById(R.id.cbMode2);
        cbMode2.setOnCheckedChangeListener(this);
        cbTv = findViewById(R.id.cb_tv);
        cbTv.setOnCheckedChangeListener(this);
        cb_snore = findViewById(R.id.cb_snore);
        cb_snore.setOnCheckedChangeListener(this);
        cb_zg = findViewById(R.id.cb_zg);
        cb_zg.setOnCheckedChangeListener(this);
        cb_lounge = findViewById(R.id.cb_lounge);
        cb_lounge.setOnCheckedChangeListener(this);
        cbFlatSleep = findViewById(R.id.cbFlatSleep);
        cbFlatSleep.setOnCheckedChangeListener(this);
        cb_m1 = findViewById(R.id.cb_m1);
        cb_m1.setOnCheckedChangeListener(this);
        cb_m2 = findViewById(R.id.cb_m2);
        cb_m2.setOnCheckedChangeListener(this);
        cb_m3 = findViewById(R.id.cb_m3);
        cb_m3.setOnCheckedChangeListener(this);
        cb_buzzer = findViewById(R.id.cb_buzzer);
        cb_buzzer.setOnCheckedChangeListener(this);
        cb_all_on = findViewById(R.id.cb_all_on);
        cb_all_on.setOnCheckedChangeListener(this);
        cb_head_on = findViewById(R.id.cb_head_on);
        cb_head_on.setOnCheckedChangeListener(this);
        cb_foot_on = findViewById(R.id.cb_foot_on);
        cb_foot_on.setOnCheckedChangeListener(this);

        // localInterfaceNo must be set before this screen opens, since equalsIgnoreCase is called
        // on it.
        if(utils.localInterfaceNo.equalsIgnoreCase("wjrm")){
            TextView tvTv = findViewById(R.id.tvTv);
            tvTv.setText(getString(R.string.f_reading_model));
        }else if(utils.localInterfaceNo.equalsIgnoreCase("y6rm")){
            View llParent = findViewById(R.id.llParent);
            llParent.setBackgroundResource(R.drawable.mengbaihe_bg);
        }else if(utils.localInterfaceNo.equalsIgnoreCase("dbrm")){
            TextView tvMemory2 = findViewById(R.id.tvMemory2);
            tvMemory2.setText(getString(R.string.f_yoga));
        }else if(utils.localInterfaceNo.equalsIgnoreCase("cmrm")){
            TextView tvMemory3 = findViewById(R.id.tvMemory3);
            tvMemory3.setText(getString(R.string.f_get_up_on_time));
        }else if(utils.localInterfaceNo.equalsIgnoreCase("e5rm")){
            TextView tvTv = findViewById(R.id.tvTv);
            tvTv.setText(getString(R.string.f_relieve_stress));
            TextView tvAntiSnore = findViewById(R.id.tvAntiSnore);
            tvAntiSnore.setText(getString(R.string.f_snore2));
            TextView tvZg = findViewById(R.id.tvZg);
            tvZg.setText(getString(R.string.f_zg2));

            TextView tvHeadMassager = findViewById(R.id.tvHeadMassager);
            tvHeadMassager.setText(getString(R.string.f_head_massager));
            TextView tvFootMassager = findViewById(R.id.tvFootMassager);
            tvFootMassager.setText(getString(R.string.f_foot_massager));
        }
    }

    /**
     * -1 means the picker has not fired onTimeChanged since the screen opened; once set, these
     * keep the last picked time.
     */
    private int mHour = -1;
    private int mMinute = -1;

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.btn_back:
                utils.backWithoutDisconnect(this);
                break;
            // Setting needs Bluetooth on; otherwise checkBluetoothStatus handles it and no frame
            // is sent.
            case R.id.btn_set_alarm:
                if (!utils.getBluetoothStatus()) {
                    checkBluetoothStatus();
                } else {
                    // Below API 23 nothing is sent; setDataToControlBox calls TimePicker.setHour
                    // and setMinute, which exist from API 23.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时
                        setDataToControlBox();
                    }
                }
                break;
            case R.id.btn_cancel_alarm:
                if (!utils.getBluetoothStatus()) {
                    checkBluetoothStatus();
                } else {
                    // The stored selection is removed before the cancel frames go out; onUpdate
                    // deletes it again when the box confirms.
                    SpDataUtil.deleteHashMapData(this, ALARM_CLOCK, utils.bleDevice.device.getAddress());
                    cancelAlarmToControlBox();
                }
                break;
        }
    }

    /**
     * Sends the same two channel frames as sendData, but with zero time and zero command bytes,
     * with a 300 ms pause after each; it always returns true.
     */
    private boolean cancelAlarmToControlBox() {
        utils.sendBytesData(new Byte[]{(byte) 0x6e, (byte) 0x05, (byte) 0x00, (byte) 0x00});
        utils.threadSleep(300);

        utils.sendBytesData(new Byte[]{(byte) 0x6e, (byte) 0x06, (byte) 0x00, (byte) 0x00});
        utils.threadSleep(300);

        return true;
    }

    /**
     * Picks the bed and massage commands from the checked boxes, works out the delay in minutes,
     * and passes both to combineCommand.
     */
    private void setDataToControlBox() {

        byte[] timeByte = utils.intToBytes(TOTAL_MINS);//此值固定为 1440 分钟
        // Logs each byte of the 1440 encoding.
        for (int a = 0; a < timeByte.length; a++) {
            LogUtil.e(timeByte[a] + "==");
        }
        int currHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int currMinute = Calendar.getInstance().get(Calendar.MINUTE);

        // null marks that nothing usable was checked in that group.
        String bedCommand = null, massageCommand = null;
        int checkedMassageCount = 0;
        // The first checked bed box with a tag wins, and the loop stops there; onCheckedChanged
        // normally leaves at most one checked.
        for (int a = 0; a < bedCheckBoxeList.size(); a++) {
            if (bedCheckBoxeList.get(a).isChecked()) {
                if (bedCheckBoxeList.get(a).getTag() != null) {
                    bedCommand = bedCheckBoxeList.get(a).getTag().toString();
                    break;
                }
            }
        }
        // Massage boxes are not mutually exclusive, so the last checked one wins here.
        // checkedMassageCount counts every checked massage box with a tag.
        for (int a = 0; a < masCheckBoxeList.size(); a++) {
            if (masCheckBoxeList.get(a).isChecked()) {
                if (masCheckBoxeList.get(a).getTag() != null) {
                    massageCommand = masCheckBoxeList.get(a).getTag().toString();
                    checkedMassageCount++;
                }
            }
        }
        // Two or three checked massage boxes are sent as the all-on command.
        if (checkedMassageCount >= 2) {
            massageCommand = getString(R.string.com_msg_on);
        }
        // With no usable checked box an error message is shown and no frame is sent.
        if (bedCommand == null && massageCommand == null) {
            showMessage(getString(R.string.m_error_alarm_clock_command));
            return;
        }

        if(mHour!=-1 && mMinute!=-1){ //时/分都不为初始-1值时，说明用户点击过时间调节
            if(mHour-currHour==0 && mMinute-currMinute==0){ //当时/当分 等于 当前时/当前分时，将总时值1440传给设备
                combineCommand(timeByte, bedCommand, massageCommand);
                return;
            }

            // The branches below give the minutes until the clock next reads mHour:mMinute, from 1
            // to 1439, because the equal case has already returned. Example: now 08:10, picked
            // 09:40 gives 1*60 + 30 = 90.
            int totalMinute = 0;
            if(mMinute-currMinute>=0){ //（当时闹钟-当前时）*60分 + （当分闹钟-当前分） = 相隔分钟数
                if(mHour-currHour>=0){//时/分差都不小于0
                    totalMinute = (mHour - currHour) * 60 + (mMinute - currMinute);
                }else{//时小于0,分大于0, 则只需将当时往前+24，即可恢复正常值
                    // Example: now 23:10, picked 01:20 gives (25-23)*60 + 10 = 130, wrapping into
                    // the next day.
                    totalMinute =((mHour+24)-currHour)*60 + (mMinute-currMinute);
                }
            }else{ //当小于0的情况 则：时-1，分+60 就为；设置时间与当前时间相差分钟数
                if(mHour-currHour<=0){ //时差不大于0 则需要往前进一天（24小时），再-1
                    // Example: now 22:30, picked 07:15 gives ((7+24)-1-22)*60 + (15+60-30) = 480 +
                    // 45 = 525. The same hour with an earlier minute, such as now 10:40 and picked
                    // 10:25, gives 23*60 + 45 = 1425, that is, the next day.
                    totalMinute = ((mHour+24)-1-currHour)*60 + (mMinute+60-currMinute);
                }else{
                    // Example: now 08:50, picked 10:20 gives (10-1-8)*60 + (20+60-50) = 60 + 30 =
                    // 90.
                    totalMinute = (mHour-1-currHour)*60 + (mMinute+60-currMinute);
                }
            }
             // The computed delay replaces the 1440 encoding made above.
             timeByte = utils.intToBytes(totalMinute);
            combineCommand(timeByte, bedCommand, massageCommand);
        }else{
            // Picker untouched: the full 1440 is sent, and the picker is then moved to the current
            // time.
            combineCommand(timeByte, bedCommand, massageCommand);
            time_picker.setHour(currHour);
            time_picker.setMinute(currMinute);
        }
    }


    /**
     *
     * @param timeByte 时和分的字节数组
     * @param bedCommand 模式/按摩功能/防打鼾/左右zg/警报值 选择一个值
     * @param massageCommand 全开/头部开/底部开 选择一个值
     */
    private void combineCommand(byte[] timeByte, String bedCommand, String massageCommand) {
        // bedCommand comes from a bed box tag and massageCommand from a massage box tag. When both
        // are set, the pair is mapped to one combined command string. A bedCommand without a
        // matching branch sends nothing.
        if (massageCommand == null) { //仅设置 警报/防打鼾/按摩/zg/模式
            // Also the only path for bed tags with no combined branch below, such as the two modes
            // and flat sleep, since they are sent only when no massage box is checked.
            sendData(timeByte, bedCommand);

        } else if (bedCommand == null) {//仅设置 マッサージ全オン/腰動作/頭開始/足開始
            sendData(timeByte, massageCommand);
        } else if (bedCommand.equals(getString(R.string.k_tv_return))) { //マッサージ
            if (massageCommand.equals(getString(R.string.com_msg_on))) { //全オン
                sendData(timeByte, getString(R.string.com_tv_all_on));
            } else if (massageCommand.equals(getString(R.string.com_msg1_intensity_inc))) { //頭開始
                sendData(timeByte, getString(R.string.com_tv_head_on));
            } else if (massageCommand.equals(getString(R.string.com_msg2_intensity_inc))) { //足開始
                sendData(timeByte, getString(R.string.com_tv_foot_on));
            }
        } else if (bedCommand.equals(getString(R.string.k_snore_return))) { //防打鼾
            if (massageCommand.equals(getString(R.string.com_msg_on))) { //全オン
                sendData(timeByte, getString(R.string.com_snore_all_on));
            } else if (massageCommand.equals(getString(R.string.com_msg1_intensity_inc))) { //頭開始
                sendData(timeByte, getString(R.string.com_snore_head_on));
            } else if (massageCommand.equals(getString(R.string.com_msg2_intensity_inc))) { //足開始
                sendData(timeByte, getString(R.string.com_snore_foot_on));
            }
        } else if (bedCommand.equals(getString(R.string.k_zg_return))) { //ZG
            if (massageCommand.equals(getString(R.string.com_msg_on))) { //全オン
                sendData(timeByte, getString(R.string.com_zg_all_on));
            } else if (massageCommand.equals(getString(R.string.com_msg1_intensity_inc))) { //頭開始
                sendData(timeByte, getString(R.string.com_zg_head_on));
            } else if (massageCommand.equals(getString(R.string.com_msg2_intensity_inc))) { //足開始
                sendData(timeByte, getString(R.string.com_zg_foot_on));
            }
        } else if (bedCommand.equals(getString(R.string.com_buzzer))) {

            // The buzzer is sent alone even when a massage box is also checked; massageCommand is
            // ignored here.
            sendData(timeByte, getString(R.string.com_buzzer));
        } else if (bedCommand.equals(getString(R.string.k_lounge_return))) { //強でリラックス
            if (massageCommand.equals(getString(R.string.com_msg_on))) { //全オン
                sendData(timeByte, getString(R.string.lounge_all_on));
            } else if (massageCommand.equals(getString(R.string.com_msg1_intensity_inc))) { //頭開始
                sendData(timeByte, getString(R.string.lounge_head_on));
            } else if (massageCommand.equals(getString(R.string.com_msg2_intensity_inc))) { //足開始
                sendData(timeByte, getString(R.string.lounge_foot_on));
            }
        } else if (bedCommand.equals(getString(R.string.k_m1_return))) { // M1
            if (massageCommand.equals(getString(R.string.com_msg_on))) { //全オン
                sendData(timeByte, getString(R.string.com_m1_all_on));
            } else if (massageCommand.equals(getString(R.string.com_msg1_intensity_inc))) { //頭開始
                sendData(timeByte, getString(R.string.com_m1_head_on));
            } else if (massageCommand.equals(getString(R.string.com_msg2_intensity_inc))) { //足開始
                sendData(timeByte, getString(R.string.com_m1_foot_on));
            }
        } else if (bedCommand.equals(getString(R.string.k_m2_return))) { //M2
            if (massageCommand.equals(getString(R.string.com_msg_on))) { //全オン
                sendData(timeByte, getString(R.string.com_m2_all_on));
            } else if (massageCommand.equals(getString(R.string.com_msg1_intensity_inc))) { //頭開始
                sendData(timeByte, getString(R.string.com_m2_head_on));
            } else if (massageCommand.equals(getString(R.string.com_msg2_intensity_inc))) { //足開始
                sendData(timeByte, getString(R.string.com_m2_foot_on));
            }
        } else if (bedCommand.equals(getString(R.string.k_m3_return))) { //M3
            if (massageCommand.equals(getString(R.string.com_msg_on))) { //全オン
                sendData(timeByte, getString(R.string.m3_all_on));
            } else if (massageCommand.equals(getString(R.string.com_msg1_intensity_inc))) { //頭開始
                sendData(timeByte, getString(R.string.m3_head_on));
            } else if (massageCommand.equals(getString(R.string.com_msg2_intensity_inc))) { //足開始
                sendData(timeByte, getString(R.string.m3_foot_on));
            }
        }
    }

    /**
     * Channel 5 goes first, then channel 6, each followed by utils.threadSleep(300), called here
     * from onClick. timeByte must have at least four elements, and command must decode to at least
     * one byte, because only its first byte is sent.
     */
    private void sendData(byte[] timeByte, String command) {  //通道5：send 时间字节[3]、0  通道6：send 时间字节[2] + 指令首字节
        utils.sendBytesData(new Byte[]{(byte) 0x6e, (byte) 0x05, timeByte[3], (byte) 0x00});
        utils.threadSleep(300);
        utils.sendBytesData(new Byte[]{(byte) 0x6e, (byte) 0x06, timeByte[2], utils.hexStringToBytes(command)[0]});
        utils.threadSleep(300);
    }

    /**
     * Replies from the box reach this screen here after the base class sees them; view work is
     * posted with runOnUiThread, and replies other than the two confirmations change nothing here.
     */
    @Override
    public void onUpdate(final String dataValue) {
        super.onUpdate(dataValue);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On a set confirmation every checked box in both lists is stored by its tag, so
                // initData can re-check them next time; equal tags collapse into one map entry.
                if (dataValue.equals(RX_ALARM_CLOCK_SET)) {
                    HashMap<String, AlarmFunBean> mapData = new HashMap<>();
                    for (int a = 0; a < bedCheckBoxeList.size(); a++) {
                        if (bedCheckBoxeList.get(a).isChecked()) {
                            mapData.put(bedCheckBoxeList.get(a).getTag().toString(), new AlarmFunBean(bedCheckBoxeList.get(a).getTag().toString()));
                        }
                    }
                    for (int a = 0; a < masCheckBoxeList.size(); a++) {
                        if (masCheckBoxeList.get(a).isChecked()) {
                            mapData.put(masCheckBoxeList.get(a).getTag().toString(), new AlarmFunBean(masCheckBoxeList.get(a).getTag().toString()));
                        }
                    }

                    SpDataUtil.putHashMapData(AlarmClockActivity.this, ALARM_CLOCK, utils.bleDevice.device.getAddress(), mapData);
                    // The icon reflects only what the box confirmed, not what was merely sent.
                    btn_icon.setBackgroundResource(R.drawable.alarm_clock);
                    showMessage(getString(R.string.m_set_alarm_clock_success));
                } else if (dataValue.equals(RX_ALARM_CLOCK_CANCEL)) {
                    // The views are reset only when the delete reports success.
                    boolean isDelete = SpDataUtil.deleteHashMapData(AlarmClockActivity.this, ALARM_CLOCK, utils.bleDevice.device.getAddress());
                    if(isDelete){
                        btn_icon.setBackgroundResource(0);
                        for (int a = 0; a < bedCheckBoxeList.size(); a++) {
                            // Unchecking fires onCheckedChanged with false, which returns without
                            // acting.
                            bedCheckBoxeList.get(a).setChecked(false);
                        }
                        for (int a = 0; a < masCheckBoxeList.size(); a++) {
                            masCheckBoxeList.get(a).setChecked(false);
                        }
                        showMessage(getString(R.string.m_cancel_alarm_clock_success));
                    }


                }
            }
        });
    }

    /**
     * Builds the two box lists from utils.alarmCommandList, hooks the picker, and restores the
     * selection saved for the connected device.
     */
    public void initData() {
        bedCheckBoxeList = new ArrayList<>();
        masCheckBoxeList = new ArrayList<>();

        // Records every picker change so setDataToControlBox can tell a picked time from the
        // untouched default.
        time_picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                mHour = hour;
                mMinute = minute;
            }
        });

        // Every row is hidden first, so rows not named in the command list stay hidden.
        llMode1 = findViewById(R.id.llMode1);
        llMode1.setVisibility(View.GONE);
        llMode2 = findViewById(R.id.llMode2);
        llMode2.setVisibility(View.GONE);
        llTv = findViewById(R.id.llTv);
        llTv.setVisibility(View.GONE);
        llAntiSnore = findViewById(R.id.llAntiSnore);
        llAntiSnore.setVisibility(View.GONE);
        ll_zg = findViewById(R.id.ll_zg);
        ll_zg.setVisibility(View.GONE);
        llLounge = findViewById(R.id.llLounge);
        llLounge.setVisibility(View.GONE);
        llFlatSleep = findViewById(R.id.llFlatSleep);
        llFlatSleep.setVisibility(View.GONE);
        llM1 = findViewById(R.id.ll_m1);
        llM1.setVisibility(View.GONE);
        llM2 = findViewById(R.id.ll_m2);
        llM2.setVisibility(View.GONE);
        llM3 = findViewById(R.id.ll_m3);
        llM3.setVisibility(View.GONE);
        llBuzzer = findViewById(R.id.ll_buzzer);
        llBuzzer.setVisibility(View.GONE);
        llAllOn = findViewById(R.id.ll_all_on);
        llAllOn.setVisibility(View.GONE);
        llHeadOn = findViewById(R.id.ll_head_on);
        llHeadOn.setVisibility(View.GONE);
        llFootOn = findViewById(R.id.ll_foot_on);
        llFootOn.setVisibility(View.GONE);

        // Each entry is compared with resource strings; a match shows its row and appends its box,
        // so list order follows alarmCommandList, and an entry matching none is skipped.
        for (int a = 0; a < utils.alarmCommandList.size(); a++) {
            if (utils.alarmCommandList.get(a).equals(getString(R.string.alarm_mode1))) {
                llMode1.setVisibility(View.VISIBLE);
                bedCheckBoxeList.add(cbMode1);
            } else if (utils.alarmCommandList.get(a).equals(getString(R.string.alarm_mode2))) {
                llMode2.setVisibility(View.VISIBLE);
                bedCheckBoxeList.add(cbMode2);
            } else if (utils.alarmCommandList.get(a).equals(getString(R.string.k_tv_return))) {
                llTv.setVisibility(View.VISIBLE);
                bedCheckBoxeList.add(cbTv);
            } else if (utils.alarmCommandList.get(a).equals(getString(R.string.k_snore_return))) {
                llAntiSnore.setVisibility(View.VISIBLE);
                bedCheckBoxeList.add(cb_snore);
            } else if (utils.alarmCommandList.get(a).equals(getString(R.string.k_zg_return))) {
                ll_zg.setVisibility(View.VISIBLE);
                bedCheckBoxeList.add(cb_zg);
            } else if (utils.alarmCommandList.get(a).equals(getString(R.string.k_lounge_return))) {
                llLounge.setVisibility(View.VISIBLE);
                bedCheckBoxeList.add(cb_lounge);
            } else if (utils.alarmCommandList.get(a).equals(getString(R.string.k_flat_sleep_back))) {
                llFlatSleep.setVisibility(View.VISIBLE);
                bedCheckBoxeList.add(cbFlatSleep);
            } else if (utils.alarmCommandList.get(a).equals(getString(R.string.k_m1_return))) {
                llM1.setVisibility(View.VISIBLE);
                bedCheckBoxeList.add(cb_m1);
            } else if (utils.alarmCommandList.get(a).equals(getString(R.string.k_m2_return))) {
                llM2.setVisibility(View.VISIBLE);
                bedCheckBoxeList.add(cb_m2);
            } else if (utils.alarmCommandList.get(a).equals(getString(R.string.k_m3_return))) {
                llM3.setVisibility(View.VISIBLE);
                bedCheckBoxeList.add(cb_m3);
            } else if (utils.alarmCommandList.get(a).equals(getString(R.string.com_buzzer))) {
                llBuzzer.setVisibility(View.VISIBLE);
                bedCheckBoxeList.add(cb_buzzer);
            } else if (utils.alarmCommandList.get(a).equals(getString(R.string.com_msg_on))) {
                // Only the all-on, head and foot entries go to masCheckBoxeList; every other match
                // above goes to the bed list.
                llAllOn.setVisibility(View.VISIBLE);
                masCheckBoxeList.add(cb_all_on);
            } else if (utils.alarmCommandList.get(a).equals(getString(R.string.com_msg1_intensity_inc))) {
                llHeadOn.setVisibility(View.VISIBLE);
                masCheckBoxeList.add(cb_head_on);
            } else if (utils.alarmCommandList.get(a).equals(getString(R.string.com_msg2_intensity_inc))) {
                llFootOn.setVisibility(View.VISIBLE);
                masCheckBoxeList.add(cb_foot_on);
            }
        }
        // A null map means nothing is saved for this device, and all boxes stay unchecked.
        HashMap<String, AlarmFunBean> mapData = SpDataUtil.getHashMapData(this, ALARM_CLOCK, utils.bleDevice.device.getAddress(), AlarmFunBean.class);
        if (mapData != null) {
            for (int a = 0; a < bedCheckBoxeList.size(); a++) {
                String tag = (String) bedCheckBoxeList.get(a).getTag();
                if (tag != null) {
                    if (mapData.get(tag)!=null ) {
                        // Checking a bed box here runs onCheckedChanged, which unchecks the other
                        // bed boxes, so if several saved bed tags match, only the last in list
                        // order stays checked.
                        bedCheckBoxeList.get(a).setChecked(true);
                        btn_icon.setBackgroundResource(R.drawable.alarm_clock);
                    }

                }
            }
            for (int a = 0; a < masCheckBoxeList.size(); a++) {
                String tag = (String) masCheckBoxeList.get(a).getTag();
                if (tag != null) {
                    if (mapData.get(tag)!=null) {
                        masCheckBoxeList.get(a).setChecked(true);
                        btn_icon.setBackgroundResource(R.drawable.alarm_clock);
                    }

                }
            }
        }
    }


    /**
     * Makes the bed boxes act as a one-of group while the three massage boxes are left alone;
     * unchecking does nothing, so a bed box can be cleared to leave none checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if(isChecked){
            switch (compoundButton.getId()){
                case R.id.cb_all_on:
                case R.id.cb_head_on:
                case R.id.cb_foot_on:
                    break;
                default:
                    for(int a=0;a<bedCheckBoxeList.size();a++){
                        if(compoundButton.getId() == bedCheckBoxeList.get(a).getId()){
                            // setChecked(true) on the box already checked raises no new change,
                            // and the false calls stop at the isChecked test, so this does not
                            // recurse.
                            bedCheckBoxeList.get(a).setChecked(true);
                        }else{
                            bedCheckBoxeList.get(a).setChecked(false);
                        }
                    }
                    break;
            }

        }
    }
}
