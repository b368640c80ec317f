/*
 * Runs the remote-control screen, whose behaviour depends on the interface code in
 * utils.localInterfaceNo: a lifting-table page with a ruler, a bed page with hold/release buttons,
 * or a motor test bench (rmcs) that builds and sends one packed hex packet. Every view is walked
 * once by traverseView, which wires RichButtons to onTouch; onTouch passes each press, with the
 * current side in tagFlag and isHeadSide, to utils.combineData. In table mode, three background
 * threads share fields: mSendThread repeats the held motor key, mTableThread moves the ruler
 * toward heights queued in mTableInfos, and startMonitorTable watches mCurHeight. onDestroy stops
 * the rmcs loop and clears the thread flags.
 */
package com.lordetor.rmcontrol.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.lordetor.rmcontrol.AppJava;
import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.activity.AlarmClockActivity;
import com.lordetor.rmcontrol.activity.RemoteActivity;
import com.lordetor.rmcontrol.base.BaseActivity;
import com.lordetor.rmcontrol.base.BaseFragment;
import com.lordetor.rmcontrol.bean.TestBean;
import com.lordetor.rmcontrol.callback.ITableOld;
import com.lordetor.rmcontrol.dialog.FanDialog;
import com.lordetor.rmcontrol.popupwindow.PopWindow;
import com.lordetor.rmcontrol.receiver.AppReceiver;
import com.lordetor.rmcontrol.seekbar.SignSeekBar;
import com.lordetor.rmcontrol.tools.LiftingLisenter;
import com.lordetor.rmcontrol.tools.LogUtil;
import com.lordetor.rmcontrol.tools.ScreenUtils;
import com.lordetor.rmcontrol.tools.UnitType;
import com.lordetor.rmcontrol.tools.Utils;
import com.lordetor.rmcontrol.view.RichButton;
import com.lordetor.rmcontrol.view.RulerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * 主页面舒压按钮等item视图
 */
public class RemoteFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Unit codes that setUnit compares with the string reported through the lifting listener: CM
     * selects centimetres, INCH selects inches, and any other value changes nothing.
     */
    public static final String CM = "00";
    public static final String INCH = "01";
    /**
     * 日志TAG
     */
    private static final String TAG = "colin";

    /**
     * Height readout. traverseView sets it for a TextView tagged "LIFT", and initTableView later
     * sets it again from R.id.tvValue, so in table mode the last lookup is the one used.
     */
    private TextView mTvValue;

    private RichButton btnSnore, btnSnoreLong;
    private RichButton btnZg, btnZgLong;
    private RichButton btnTvLong, btnTv;
    private RichButton btnRelease, btnHold;

    private RichButton btnM1, btnM1Long, btnFlat;
    private RichButton btnM2, btnM2Long, btn_head, btn_foot;

    private TextView tvMode1, tvMode2, tvMode3;
    private TextView tvMem;

    /**
     * Tag sent to utils.combineData with each press. onCreate sets it to tag_none, and every
     * RichButton ACTION_DOWN in onTouch resets it from that button's tag.
     */
    private String tagFlag;
    private Object tag;
    /**
     * Passed with tagFlag to combineData. It becomes true when the head button is found or tapped,
     * and false only when the foot button is tapped while both buttons exist.
     */
    private boolean isHeadSide = true;

    private int mTime = 0;

    /**
     * Worker of the rmcs Start/Stop loop. It is created on each Start and interrupted by Stop.
     */
    private Thread cmdLoopThread;

    /**
     * Only setUnit changes this field; the unit switch listener does not. setUnitValue and
     * setInitHeight read it to choose between the mm and inch values.
     */
    private UnitType mUnitType = UnitType.MM;

    private Switch mSwUnit; //cm与英寸切换
    private TextView mTvUnit; //显示单位，如cm；in
    private ImageView iv1, iv2, iv3, iv4;
    //异步线程监视桌子是否处于运动状态；
    private boolean mIsMoving = false;
    /**
     * Created by startMonitorTable; it clears mIsMoving once the height stops changing.
     */
    private Thread mMonitorThread;
    //桌子当前高度
    private float mCurHeight = 0;
    //当前按下的桌子按钮值，-1为未按下
    private int mPressValue = -1;
    //上一位置
    private float mLastHeight = 0;
    //上一位置的英寸高度
    private float mInchHeight = 0;
    //底部图片的高度
    private float iv1Height, iv2Height, iv3Height, iv4Height;
    //标尺
    private RulerView mRulerView;
    //标尺view的像素-毫米换算比典
    private float pixelsPerMm;
    //标尺底部padding值
    private float mBottomPadding;
    //因桌子运动发送命令的异步线程-控制发送速率
    private boolean mSendFlag;
    /**
     * Repeats the command for the held ivM button every 200 ms while mPressValue is not -1. It is
     * created at most once, because of the null check in initTableView.
     */
    private Thread mSendThread;
    /**
     * Hold-to-move table buttons. mOnTouchListener turns each one into a value for mPressValue.
     */
    private Button ivM1, ivM2, ivM3, ivM4;
    //新的双排床参数
    private EditText etM1Up, etM1UpStartTime, etM1UpPauseTime,
            etM1Down, etM1DownStartTime, etM1DownPauseTime,
            etM2Up, etM2UpStartTime, etM2UpPauseTime,
            etM2Down, etM2DownStartTime, etM2DownPauseTime,
            etM12Up, etM12UpStartTime, etM12UpPauseTime,
            etM12Down, etM12DownStartTime, etM12DownPauseTime,
            etM3Up, etM3UpStartTime, etM3UpPauseTime,
            etM3Down, etM3DownStartTime, etM3DownPauseTime,
            etM4Up, etM4UpStartTime, etM4UpPauseTime,
            etM4Down, etM4DownStartTime, etM4DownPauseTime,
            etM34Up, etM34UpStartTime, etM34UpPauseTime,
            etM34Down, etM34DownStartTime, etM34DownPauseTime,
            etTotalPauseTime, etTotalStartCount;
    /**
     * These groups are read only when Send is pressed; a group with nothing checked adds no bytes
     * to the packet in sendData.
     */
    private RadioGroup rgMotor1, rgMotor2, rgMotor3, rgMotor4, rgTxType, rgCode, rgId;
    private Button btnSend;
    /**
     * Filled only in the rmcs branch of initData: motorList holds the 12 motor-number fields and
     * valueList the 26 time and count fields.
     */
    private List<EditText> motorList = new ArrayList<>();
    private List<EditText> valueList = new ArrayList<>();

    // 集合，存放桌子表和桌子列表,采用线程形式
    private Vector<TableInfo> mTableInfos = new Vector<>();
    //如果发送下发比较慢，则适当调整时间间隔即可
    private long mLoopTime = 20;//20 millseconds

    /**
     * rbStart's tag is "1" while the command loop runs and "0" after Stop, so a second Start tap
     * cannot start a second loop.
     */
    private TextView rbStart, rbStop;

    //照明开关
    private boolean isOpenTorch = false;

    /**
     * Loop condition of cmdLoopThread. Start sets it true and Stop sets it false.
     */
    private boolean isRun = false;

    public RemoteFragment(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    /**
     * Shows msg in a one-button dialog. onClick uses it for every validation error and for the
     * send confirmation.
     */
    public void showMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg).setPositiveButton(R.string.f_confirm, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Handles the rmcs Send, Start and Stop buttons, the memory toggle and the three RF mode tabs.
     * Send validates every field before sendData builds the packet; if any check fails, nothing is
     * sent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                // Numbers 1 to 12 are held as text. Each motor field removes its own number, so
                // the list ends empty only when the twelve fields name each number exactly once.
                List<String> unusedMotorNumbers = new ArrayList<>();
                unusedMotorNumbers.add("1");
                unusedMotorNumbers.add("2");
                unusedMotorNumbers.add("3");
                unusedMotorNumbers.add("4");
                unusedMotorNumbers.add("5");
                unusedMotorNumbers.add("6");
                unusedMotorNumbers.add("7");
                unusedMotorNumbers.add("8");
                unusedMotorNumbers.add("9");
                unusedMotorNumbers.add("10");
                unusedMotorNumbers.add("11");
                unusedMotorNumbers.add("12");
                // An empty field or a number outside 1..12 stops the whole send and moves focus to
                // that field.
                for (EditText editText : motorList) {
                    String text = editText.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        editText.requestFocus();
                        showMessage("马达顺序不能为空");
                        return;
                    }
                    int number = Integer.parseInt(text);
                    if (number < 1 || number > 12) {
                        editText.requestFocus();
                        showMessage("马达编号必须在1到12之间");
                        return;
                    }
                    LogUtil.e(text);
                    // remove matches the typed text exactly. For example "1" is removed, but "01"
                    // passes the range check yet leaves "1" in the list, so the send is refused as
                    // a repeat.
                    unusedMotorNumbers.remove(text);
                }
                // Twelve fields and twelve numbers: any number still in the list means another
                // number was typed twice.
                if (unusedMotorNumbers.size() > 0) {
                    showMessage("马达顺序不能重复");
                    return;
                }


                // Each of the four motor groups removes the position it has checked. The check
                // passes only when the four groups pick four different positions and none is left
                // unchecked.
                List<String> unpickedMotorPositions = new ArrayList<>();
                unpickedMotorPositions.add("1");
                unpickedMotorPositions.add("2");
                unpickedMotorPositions.add("3");
                unpickedMotorPositions.add("4");
                switch (rgMotor1.getCheckedRadioButtonId()) {
                    case R.id.rbMotor1_1:
                        unpickedMotorPositions.remove("1");
                        break;
                    case R.id.rbMotor1_2:
                        unpickedMotorPositions.remove("2");
                        break;
                    case R.id.rbMotor1_3:
                        unpickedMotorPositions.remove("3");
                        break;
                    case R.id.rbMotor1_4:
                        unpickedMotorPositions.remove("4");
                        break;
                }

                switch (rgMotor2.getCheckedRadioButtonId()) {
                    case R.id.rbMotor2_1:
                        unpickedMotorPositions.remove("1");
                        break;
                    case R.id.rbMotor2_2:
                        unpickedMotorPositions.remove("2");
                        break;
                    case R.id.rbMotor2_3:
                        unpickedMotorPositions.remove("3");
                        break;
                    case R.id.rbMotor2_4:
                        unpickedMotorPositions.remove("4");
                        break;
                }

                switch (rgMotor3.getCheckedRadioButtonId()) {
                    case R.id.rbMotor3_1:
                        unpickedMotorPositions.remove("1");
                        break;
                    case R.id.rbMotor3_2:
                        unpickedMotorPositions.remove("2");
                        break;
                    case R.id.rbMotor3_3:
                        unpickedMotorPositions.remove("3");
                        break;
                    case R.id.rbMotor3_4:
                        unpickedMotorPositions.remove("4");
                        break;
                }

                switch (rgMotor4.getCheckedRadioButtonId()) {
                    case R.id.rbMotor4_1:
                        unpickedMotorPositions.remove("1");
                        break;
                    case R.id.rbMotor4_2:
                        unpickedMotorPositions.remove("2");
                        break;
                    case R.id.rbMotor4_3:
                        unpickedMotorPositions.remove("3");
                        break;
                    case R.id.rbMotor4_4:
                        unpickedMotorPositions.remove("4");
                        break;
                }
                if (unpickedMotorPositions.size() > 0) {
                    showMessage("选择马达时,头部,脚部,外拖一,外拖二不能重复");
                    return;
                }


                // Empty time and count fields are set to "0", so getHigh and getLow can always
                // parse them in sendData.
                for (EditText editText : valueList) {
                    String text = editText.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        editText.setText("0");
                    }
                }

                sendData();

                break;
            case R.id.rbStart:
                // The tag acts as a running flag, so repeated Start taps leave the one loop
                // already running.
                if ("1".equals(rbStart.getTag())) {
                    return;
                }
                rbStart.setTag("1");
                isRun = true;
                // Steps through cmdList endlessly. For each entry it sets the fourth byte of its
                // code as the bytes to send, sets com mode 1, waits the entry's run seconds, sends
                // the end command, stops, then waits its rest seconds.
                cmdLoopThread = new Thread(() -> {
                    int index = 0;
                    while (isRun) {
                        // The index wraps to 0 after the last entry, so the list repeats until
                        // isRun is cleared.
                        if (index >= cmdList.size()) {
                            index = 0;
                        }
                        TestBean test = cmdList.get(index);
                        String cmd = test.getCode();
                        // Only index 3 of the decoded code is passed to utils.setBytesData; the
                        // rest of the code string is not sent by this loop.
                        byte[] codeBytes = Utils.hexStringToBytes(cmd);

                        utils.setBytesData(new byte[]{codeBytes[3]});

                        utils.setComMode(1);

                        try {
                            // An interrupt during any of these sleeps skips the rest of the step.
                            // The catch is empty, so the loop goes on to index++ and then checks
                            // isRun.
                            TimeUnit.SECONDS.sleep(test.getRunTime());
                            byte[] endCommand = Utils.hexStringToBytes(getString(R.string.com_end));
                            Utils.getInstance().sendData(0, endCommand);

                            TimeUnit.MICROSECONDS.sleep(50);
                            utils.stopCommand(getActivity());

                            TimeUnit.SECONDS.sleep(test.getRestTime());
                        } catch (InterruptedException e) {
                        }
                        index++;
                    }
                });
                cmdLoopThread.start();
                break;
            case R.id.rbStop:
                if (cmdLoopThread != null && cmdLoopThread.isAlive()) {
                    // The interrupt sets the worker's flag. The loop clears isRun and sends the end
                    // command at least once, and again until the worker's sleep throws, which
                    // clears that flag. isRun is cleared first, so the woken worker sees it.
                    isRun = false;
                    cmdLoopThread.interrupt();
                    do {
                        isRun = false;
                        rbStart.setTag("0");
                        byte[] endCommand = Utils.hexStringToBytes(getString(R.string.com_end));
                        Utils.getInstance().sendData(0, endCommand);
                        utils.stopCommand(getActivity());
                    } while (cmdLoopThread.isInterrupted());
                }
                break;
            case R.id.tvMem:
                // The memory toggle keeps its state in the tag, "0" or "1". onTouch reads the tag
                // for combination buttons and resets it to "0" after each one.
                if (tvMem.getTag() == "0") {
                    tvMem.setBackgroundResource(R.drawable.rec_mem_p);
                    tvMem.setTag("1");
                } else {
                    tvMem.setBackgroundResource(R.drawable.rec_mem_n);
                    tvMem.setTag("0");
                }
                break;
            case R.id.tvMode1:
                //RF第一路
                utils.curMode = mode1;//切换公用地址码
                if (tvMode1 != null) {
                    tvMode1.setBackgroundResource(R.drawable.shape_border_blue2);
                }
                if (tvMode2 != null) {
                    tvMode2.setBackground(null);
                }
                if (tvMode3 != null) {
                    tvMode3.setBackground(null);
                }
                break;
            case R.id.tvMode2:
                //RF第二路
                utils.curMode = mode2;//切换公用地址码
                if (tvMode1 != null) {
                    tvMode1.setBackground(null);
                }
                if (tvMode2 != null) {
                    tvMode2.setBackgroundResource(R.drawable.shape_border_blue2);
                }
                if (tvMode3 != null) {
                    tvMode3.setBackground(null);
                }
                break;
            case R.id.tvMode3:
                //RF第三路
                utils.curMode = mode3;//切换公用地址码
                if (tvMode1 != null) {
                    tvMode1.setBackground(null);
                }
                if (tvMode2 != null) {
                    tvMode2.setBackground(null);
                }
                if (tvMode3 != null) {
                    tvMode3.setBackgroundResource(R.drawable.shape_border_blue2);
                }
                break;
        }
    }

    /**
     * Builds the rmcs packet as a hex string. It has a header, twelve 6-byte motor blocks marked
     * A0 to AB, the total pause and the start count, the transport type, the code type, a
     * four-byte ID, the four motor positions and a trailer.
     */
    private void sendData() {
        StringBuffer sb = new StringBuffer();
        //命令头
        sb.append("5A");
        sb.append("A5");
        //马达参数
        sb.append("A0");
        // Each block is a marker byte, the motor number as one byte, then the start time and the
        // pause time, each as two bytes with the high byte first.
        sb.append(getMotor(etM1Up));
        sb.append(getHigh(etM1UpStartTime));
        sb.append(getLow(etM1UpStartTime));
        sb.append(getHigh(etM1UpPauseTime));
        sb.append(getLow(etM1UpPauseTime));
        sb.append("A1");
        sb.append(getMotor(etM1Down));
        sb.append(getHigh(etM1DownStartTime));
        sb.append(getLow(etM1DownStartTime));
        sb.append(getHigh(etM1DownPauseTime));
        sb.append(getLow(etM1DownPauseTime));
        sb.append("A2");
        sb.append(getMotor(etM2Up));
        sb.append(getHigh(etM2UpStartTime));
        sb.append(getLow(etM2UpStartTime));
        sb.append(getHigh(etM2UpPauseTime));
        sb.append(getLow(etM2UpPauseTime));
        sb.append("A3");
        sb.append(getMotor(etM2Down));
        sb.append(getHigh(etM2DownStartTime));
        sb.append(getLow(etM2DownStartTime));
        sb.append(getHigh(etM2DownPauseTime));
        sb.append(getLow(etM2DownPauseTime));
        sb.append("A4");
        sb.append(getMotor(etM3Up));
        sb.append(getHigh(etM3UpStartTime));
        sb.append(getLow(etM3UpStartTime));
        sb.append(getHigh(etM3UpPauseTime));
        sb.append(getLow(etM3UpPauseTime));
        sb.append("A5");
        sb.append(getMotor(etM3Down));
        sb.append(getHigh(etM3DownStartTime));
        sb.append(getLow(etM3DownStartTime));
        sb.append(getHigh(etM3DownPauseTime));
        sb.append(getLow(etM3DownPauseTime));
        sb.append("A6");
        sb.append(getMotor(etM4Up));
        sb.append(getHigh(etM4UpStartTime));
        sb.append(getLow(etM4UpStartTime));
        sb.append(getHigh(etM4UpPauseTime));
        sb.append(getLow(etM4UpPauseTime));
        sb.append("A7");
        sb.append(getMotor(etM4Down));
        sb.append(getHigh(etM4DownStartTime));
        sb.append(getLow(etM4DownStartTime));
        sb.append(getHigh(etM4DownPauseTime));
        sb.append(getLow(etM4DownPauseTime));

        // Blocks A8 to AB hold the M12 and M34 fields. They come after all the single-motor
        // blocks, an order that differs from motorList.
        sb.append("A8");
        sb.append(getMotor(etM12Up));
        sb.append(getHigh(etM12UpStartTime));
        sb.append(getLow(etM12UpStartTime));
        sb.append(getHigh(etM12UpPauseTime));
        sb.append(getLow(etM12UpPauseTime));

        sb.append("A9");
        sb.append(getMotor(etM12Down));
        sb.append(getHigh(etM12DownStartTime));
        sb.append(getLow(etM12DownStartTime));
        sb.append(getHigh(etM12DownPauseTime));
        sb.append(getLow(etM12DownPauseTime));

        sb.append("AA");
        sb.append(getMotor(etM34Up));
        sb.append(getHigh(etM34UpStartTime));
        sb.append(getLow(etM34UpStartTime));
        sb.append(getHigh(etM34UpPauseTime));
        sb.append(getLow(etM34UpPauseTime));

        sb.append("AB");
        sb.append(getMotor(etM34Down));
        sb.append(getHigh(etM34DownStartTime));
        sb.append(getLow(etM34DownStartTime));
        sb.append(getHigh(etM34DownPauseTime));
        sb.append(getLow(etM34DownPauseTime));

        //总停止时间
        sb.append(getHigh(etTotalPauseTime));
        sb.append(getLow(etTotalPauseTime));

        //总起停次数
        sb.append(getHigh(etTotalStartCount));
        sb.append(getLow(etTotalStartCount));
        // Adds one byte for the checked transport, RF or BLE. If neither is checked, no byte is
        // added and the packet is one byte shorter.
        switch (rgTxType.getCheckedRadioButtonId()) {
            case R.id.rbRf:
                sb.append("01");
                break;
            case R.id.rbBle:
                sb.append("03");
                break;
        }
        // Adds one byte for the new or old code type, and nothing when neither is checked.
        switch (rgCode.getCheckedRadioButtonId()) {
            case R.id.rbNewCode:
                //编码类型
                sb.append("01");
                break;
            case R.id.rbOldCode:
                sb.append("02");
                break;
        }
        //ID
        switch (rgId.getCheckedRadioButtonId()) {
            // Each ID choice adds its two-byte pair twice, four bytes in all. If no ID is checked,
            // these four bytes are missing.
            case R.id.rbId1:
                sb.append("B2");
                sb.append("D6");
                sb.append("B2");
                sb.append("D6");
                break;
            case R.id.rbId2:
                sb.append("B2");
                sb.append("D4");
                sb.append("B2");
                sb.append("D4");
                break;
            case R.id.rbId3:
                sb.append("B2");
                sb.append("D2");
                sb.append("B2");
                sb.append("D2");
                break;
            case R.id.rbId4:
                sb.append("B2");
                sb.append("CD");
                sb.append("B2");
                sb.append("CD");
                break;
            case R.id.rbId5:
                sb.append("B2");
                sb.append("C9");
                sb.append("B2");
                sb.append("C9");
                break;
            case R.id.rbId6:
                sb.append("B2");
                sb.append("B6");
                sb.append("B2");
                sb.append("B6");
                break;
            case R.id.rbId7:
                sb.append("B2");
                sb.append("B4");
                sb.append("B2");
                sb.append("B4");
                break;
            case R.id.rbId8:
                sb.append("B2");
                sb.append("96");
                sb.append("B2");
                sb.append("96");
                break;
            case R.id.rbId9:
                sb.append("B2");
                sb.append("94");
                sb.append("B2");
                sb.append("94");
                break;

        }
        // The four motor groups each add the checked position as 01 to 04, in motor order; onClick
        // has already required four distinct positions.
        switch (rgMotor1.getCheckedRadioButtonId()) {
            case R.id.rbMotor1_1:
                sb.append("01");
                break;
            case R.id.rbMotor1_2:
                sb.append("02");
                break;
            case R.id.rbMotor1_3:
                sb.append("03");
                break;
            case R.id.rbMotor1_4:
                sb.append("04");
                break;
        }
        switch (rgMotor2.getCheckedRadioButtonId()) {
            case R.id.rbMotor2_1:
                sb.append("01");
                break;
            case R.id.rbMotor2_2:
                sb.append("02");
                break;
            case R.id.rbMotor2_3:
                sb.append("03");
                break;
            case R.id.rbMotor2_4:
                sb.append("04");
                break;
        }
        switch (rgMotor3.getCheckedRadioButtonId()) {
            case R.id.rbMotor3_1:
                sb.append("01");
                break;
            case R.id.rbMotor3_2:
                sb.append("02");
                break;
            case R.id.rbMotor3_3:
                sb.append("03");
                break;
            case R.id.rbMotor3_4:
                sb.append("04");
                break;
        }
        switch (rgMotor4.getCheckedRadioButtonId()) {
            case R.id.rbMotor4_1:
                sb.append("01");
                break;
            case R.id.rbMotor4_2:
                sb.append("02");
                break;
            case R.id.rbMotor4_3:
                sb.append("03");
                break;
            case R.id.rbMotor4_4:
                sb.append("04");
                break;
        }
        // With every group checked, the packet is 2 + 72 + 4 + 1 + 1 + 4 + 4 + 1 = 89 bytes, which
        // is 178 hex characters.
        sb.append("88");
        // The success dialog is shown once splitPacketSend returns; nothing here checks for a
        // reply.
        utils.splitPacketSend(sb.toString());
        showMessage("发送成功");
    }

    /**
     * Motor number as two lowercase hex digits; for example 10 gives "0a" and 12 gives "0c".
     */
    private String getMotor(EditText editText) {
        int num = Integer.parseInt(editText.getText().toString().trim());
        return String.format("%02x", num);
    }

    /**
     * Low byte of the 16-bit hex form. For example 300 formats as "012c" and this returns "2c".
     * The field is expected to hold 0 to 65535.
     */
    private String getLow(EditText editText) {
        int num = Integer.parseInt(editText.getText().toString().trim());
        String hex = String.format("%04x", num);
        return hex.substring(2, 4);
    }

    /**
     * High byte of the same form; 300 gives "01". Used with getLow, always high byte first.
     */
    private String getHigh(EditText editText) {
        int num = Integer.parseInt(editText.getText().toString().trim());
        String hex = String.format("%04x", num);
        return hex.substring(0, 2);
    }

    /**
     * 遍历视图，为按钮设置监听并初始化控件
     */
    private void traverseView(View view) {
        // Recursive walk that wires listeners by view type and tag. Because RichButton is checked
        // before TextView, a RichButton never reaches the TextView branch.
        if (view instanceof ViewGroup) {
            ViewGroup viewG = (ViewGroup) view;
            for (int i = 0; i < viewG.getChildCount(); i++) {
                // The i == 0 check clears a group's background once, and only when the group has
                // at least one child.
                if (i == 0)
                    view.setBackground(null);
                traverseView(viewG.getChildAt(i));
            }
        } else if (view instanceof RichButton) {
            // Every RichButton routes its touches to this fragment's onTouch. The head and foot
            // buttons are also kept so onTouch can swap their backgrounds.
            view.setOnTouchListener(this);
            if (view.getTag() != null) {
                if (view.getTag().toString().equals(context.getString(R.string.tag_head))) {
                    btn_head = view.findViewById(R.id.btn_head);
                    btn_head.setBackgroundResource(R.drawable.rec_head_press);
                    isHeadSide = true;
                } else if (view.getTag().toString().equals(context.getString(R.string.tag_foot))) {
                    btn_foot = view.findViewById(R.id.btn_foot);
                }
            }
            RichButton richButton = (RichButton) view;
            // Buttons that carry an alarm clock add it to utils.alarmCommandList; each walk of the
            // view tree adds them again.
            if (richButton.getAlarmClock() != null) {
                utils.alarmCommandList.add(richButton.getAlarmClock());
            }
        } else if (view instanceof TextView) {
            if (view.getTag() != null) {
                // A "LIFT" TextView becomes the height readout and registers mLiftingLisenter, so
                // height reports reach it.
                if (view.getTag().equals("LIFT")) {
                    mTvValue = (TextView) view;
                    utils.setLiftingLisenter(mLiftingLisenter);
                } else if (view.getTag().equals(AppJava.getContext().getString(R.string.f_massage))) {
                    // On devices where ScreenUtils.getDeviceMeasure is 10 or more, the massage
                    // label is widened to 130dp and its text set to 14dp in pixels.
                    if (ScreenUtils.getDeviceMeasure(AppJava.getContext()) >= 10) {
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.width = ScreenUtils.dp2px(AppJava.getContext(), 130f);
                        view.setLayoutParams(layoutParams);
                        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp2px(AppJava.getContext(), 14f));
                    }
                }
            }
        } else if (view instanceof SignSeekBar) {
            // Two timer seek bars are set up by tag. Both span 0 to 5 and start from the progress
            // saved under FAN_HOUR, or from 0 when nothing is saved.
            String tag = (String) view.getTag();
            if (tag != null && tag.equals("0235")) {
                SignSeekBar signSeekBar = (SignSeekBar) view;
                String time = Utils.readStringFromLocate("FAN_HOUR", null, "TIME");
                float savedProgress = 0;
                if (!TextUtils.isEmpty(time)) {
                    savedProgress = Float.parseFloat(time);
                }
                signSeekBar.getConfigBuilder()
                        .min(0)
                        .max(5)
                        .progress(savedProgress)
                        .sectionCount(3)
                        .sectionTextSize(12)
                        .autoAdjustSectionMark()
                        .sectionTextPosition(2)
                        .build();
                signSeekBar.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
                    @Override
                    public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                    }

                    @Override
                    public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {
                    }

                    @Override
                    public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                        // 其它档位直接发送进度值
                        int commandValue = progress;
                        // Progress 0, 2, 3 and 5 are replaced by command values read from hex
                        // string resources; 1 and 4 are sent as the raw progress number.
                        switch (progress) {
                            case 0:
                                commandValue = Utils.hexToInt(getString(R.string.com_msg_off3));
                                break;
                            case 2:
                                commandValue = Utils.hexToInt(getString(R.string.com_msg_10min));
                                break;
                            case 3:
                                commandValue = Utils.hexToInt(getString(R.string.com_msg_20min));
                                break;
                            case 5:
                                commandValue = Utils.hexToInt(getString(R.string.com_msg_30min));
                                break;
                        }
                        // The command value is cast to byte, so only its low 8 bits are sent as
                        // the last byte.
                        Utils.sendBytesData(new Byte[]{0x6E, 0x01, 0x00, (byte) commandValue});

                        Map<String, String> saveKv = new HashMap<>();
                        // The float progress is stored as text so the next traverseView can
                        // restore the bar position.
                        saveKv.put("TIME", progressFloat + "");
                        Utils.saveStringToLocate("FAN_HOUR", saveKv);
                    }
                });
            } else if (tag != null && tag.equals("0236")) {
                SignSeekBar signSeekBar = (SignSeekBar) view;
                // Same as the 0235 bar, but it keeps its progress under TIME2 and sends
                // msg_cancel_time for progress 0.
                String time2 = Utils.readStringFromLocate("FAN_HOUR", null, "TIME2");
                float savedProgress = 0;
                if (!TextUtils.isEmpty(time2)) {
                    savedProgress = Float.parseFloat(time2);
                }
                signSeekBar.getConfigBuilder()
                        .min(0)
                        .max(5)
                        .progress(savedProgress)
                        .sectionCount(3)
                        .sectionTextSize(12)
                        .autoAdjustSectionMark()
                        .sectionTextPosition(2)
                        .build();
                signSeekBar.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
                    @Override
                    public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                    }

                    @Override
                    public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {
                    }

                    @Override
                    public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                        // 其它档位直接发送进度值
                        int commandValue = progress;
                        switch (progress) {
                            case 0:
                                commandValue = Utils.hexToInt(getString(R.string.msg_cancel_time));
                                break;
                            case 2:
                                commandValue = Utils.hexToInt(getString(R.string.com_msg_10min));
                                break;
                            case 3:
                                commandValue = Utils.hexToInt(getString(R.string.com_msg_20min));
                                break;
                            case 5:
                                commandValue = Utils.hexToInt(getString(R.string.com_msg_30min));
                                break;
                        }
                        Utils.sendBytesData(new Byte[]{0x6E, 0x01, 0x00, (byte) commandValue});
                        Map<String, String> saveKv2 = new HashMap<>();
                        saveKv2.put("TIME2", progressFloat + "");
                        Utils.saveStringToLocate("FAN_HOUR", saveKv2);
                    }
                });
            }
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return super.getDefaultViewModelProviderFactory();
    }

    /**
     * 判断按钮是否已经释放
     */
    private boolean isBtnRelease(RichButton btn, int x, int y) {
        // Reports a press as released when the touch point leaves the button horizontally, or
        // strays more than DISTANCE_Y_CANCEL pixels above or below it. A null button counts as not
        // released.
        if (btn == null) {
            return false;
        }
        // For example, with a 100 px tall button, y = 160 is past 100 + 50 and counts as released,
        // while y = -40 does not.
        if (x < 0 || x > btn.getWidth() || y < -DISTANCE_Y_CANCEL || y > btn.getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }
        return false;
    }

    /******************************************************************TAB-MODE******************************************************************/
    private int mode1 = 0, mode2 = 1, mode3 = 2;

    /******************************************************************TAB-MODE******************************************************************/

    private Vibrator vibrator;//震动

    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    /**
     * Press type of the button last handled in onTouch, read from RichButton.getPressStatus; -1
     * means none.
     */
    private int status;
    /**
     * Vertical slack in pixels that isBtnRelease allows above and below a button before a drag
     * ends the press.
     */
    private static final int DISTANCE_Y_CANCEL = 50;

    private View touchView;
    private SignSeekBar signSeekBar;
    /**
     * Set while the phone rings. onTouch ignores all RichButton touches until the phone goes idle
     * again.
     */
    private boolean isRinging = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tagFlag must be set before the first touch, because onTouch passes it to combineData
        // even when a button has no tag.
        tagFlag = context.getString(R.string.tag_none);
        // 获取系统震动服务
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);//震动
        // Phone state only gates input. Ringing sets com mode 0 and blocks RichButtons, idle
        // unblocks them, and off-hook changes nothing.
        AppReceiver.setPhoneStateLisener(new AppReceiver.PhoneStateLisener() {
            @Override
            public void onPhoneOffhook() {

            }

            @Override
            public void onPhoneIdle() {
                isRinging = false;
            }

            @Override
            public void onPhoneRinging() {
                utils.setComMode(0);
                isRinging = true;
            }
        });
    }

    @Override
    public View initView(int resource) {
        // Inflates with no parent, so the layout's root parameters are not applied against a
        // container here.
        return activity.getLayoutInflater().inflate(resource, null);
    }


    /**
     * Table mode only. It sets up the unit switch, the four hold buttons, the ruler and its
     * listeners, starts the send and table threads once, and lets utils show or hide the controls.
     */
    private void initTableView(View view) {
        mTvUnit = view.findViewById(R.id.tvUnit);
        mSwUnit = view.findViewById(R.id.swUnit);
        // Starts in cm. The device's real unit arrives later through setUnit, which flips this
        // switch.
        mSwUnit.setChecked(false);
        mSwUnit.setSwitchPadding(15);
        mSwUnit.setSwitchTextAppearance(activity, R.style.sw_false);
        mSwUnit.setText(activity.getString(R.string.f_cm));
        mSwUnit.setTextColor(0xffffffff);
        // A change of the switch sends the unit command to the device and updates the labels.
        // setUnit's setChecked also fires this listener when the state changes, so a reported unit
        // is sent back once.
        mSwUnit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Utils.sendBytesData(new Byte[]{0x6E, (byte) 0x91, 0, 0x01});
                    mTvUnit.setText(activity.getString(R.string.f_inch));
                    mSwUnit.setText(activity.getString(R.string.f_inch));
                    mSwUnit.setSwitchTextAppearance(activity, R.style.sw_true);
                } else {
                    Utils.sendBytesData(new Byte[]{0x6E, (byte) 0x91, 0, 0x00});
                    mTvUnit.setText(activity.getString(R.string.f_cm));
                    mSwUnit.setText(activity.getString(R.string.f_cm));
                    mSwUnit.setSwitchTextAppearance(activity, R.style.sw_false);
                }
            }
        });
        mTvValue = view.findViewById(R.id.tvValue);
        iv1 = view.findViewById(R.id.iv1);
        iv2 = view.findViewById(R.id.iv2);
        iv3 = view.findViewById(R.id.iv3);
        iv4 = view.findViewById(R.id.iv4);
        ivM1 = view.findViewById(R.id.ivM1);
        ivM2 = view.findViewById(R.id.ivM2);
        ivM3 = view.findViewById(R.id.ivM3);
        ivM4 = view.findViewById(R.id.ivM4);
        // All four hold buttons share one listener, which stores the pressed key in mPressValue
        // for mSendThread.
        ivM1.setOnTouchListener(mOnTouchListener);
        ivM2.setOnTouchListener(mOnTouchListener);
        ivM3.setOnTouchListener(mOnTouchListener);
        ivM4.setOnTouchListener(mOnTouchListener);

        //开启发送控制线程
        if (null == mSendThread) {
            // mSendFlag must be true before start, or the loop would exit at once. onDestroy
            // clears it to end the thread.
            mSendFlag = true;
            mSendThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mSendFlag) {
                        // Sends only while connected and while a hold button is down. 0x40, the
                        // ivM4 key, uses a different command byte than the other three.
                        if (utils.isConnected && mPressValue != -1) {
                            if (mPressValue != 0x40) {
                                Utils.sendBytesData(new Byte[]{0x6E, (byte) 0x96, 0, (byte) mPressValue});
                            } else {
                                Utils.sendBytesData(new Byte[]{0x6E, (byte) 0x95, 0, 0x00});
                            }
                            try {
                                // The 200 ms sleep sets the repeat rate; for example, a one-second
                                // hold sends about five commands.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            mSendThread.start();
            // The table thread is started here only, under the same null check, since a Thread
            // object can be started only once.
            mTableThread.start();
        }


        mRulerView = view.findViewById(R.id.rulerView);
        mRulerView.setTopPadding(80);
        // The range starts at 60 to 125 until the device reports its own through setRange.
        mRulerView.setNumRange(60, 125);
        pixelsPerMm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, new DisplayMetrics());
        //底部iv的高度固定,等界面生成后再获取
        iv1.post(new Runnable() {
            @Override
            public void run() {
                // The image heights exist only after layout, hence the post. Their sum becomes the
                // ruler's bottom padding, the base for onScaleValueChangePx.
                iv1Height = iv1.getHeight();
                iv2Height = iv2.getHeight();
                iv3Height = iv3.getHeight();
                iv4Height = iv4.getHeight();
                mBottomPadding = iv1Height + iv2Height + iv3Height + iv4Height;
                mRulerView.setBottomPadding(mBottomPadding);
                //刚开始初始化时得到值后显示
                mTvValue.setText(String.valueOf(mRulerView.getPositionMm()));
            }
        });

        mRulerView.setOnScaleValueChangeListener(new RulerView.OnScaleValueChangeListener() {
            @Override
            public void onScaleValueChangePx(float distance) {
                // For example, a ruler 1000 px tall with 400 px padding and distance 500 gives
                // extraHeight 50, added to both iv2 and iv3 over their heights at layout.
                float extraHeight = (mRulerView.getHeight() - mBottomPadding - distance) / 2f; //此处为单边的移动距离，两边为2倍；
                ViewGroup.LayoutParams lp2 = iv2.getLayoutParams();
                lp2.height = Math.round(iv2Height + extraHeight);
                iv2.setLayoutParams(lp2);

                ViewGroup.LayoutParams lp3 = iv3.getLayoutParams();
                lp3.height = Math.round(extraHeight + iv3Height);
                iv3.setLayoutParams(lp3);
            }

            @Override
            public void onScaleValueChangeMm(float mm) {
                //保留一位小数
                mTvValue.setText(new BigDecimal(mm).setScale(1, BigDecimal.ROUND_HALF_EVEN).floatValue() + "");
            }

            @Override
            public void onScaleValueLastChange(float mm) {
                //将松开后mm移动至哪处
                int move = (int) (Float.parseFloat((String) mTvValue.getText()) * 10);
                // The readout times ten, split by 100 and not by 256. For example 87.5 gives 875,
                // sent as bytes 8 and 75; a value over 12799 would not fit the first byte.
                Utils.sendBytesData(new Byte[]{0x6E, (byte) 0x88, (byte) (move / 100), (byte) (move % 100)});//先高位，后低位
            }
        });

        // utils calls this from any thread, so the visibility change is posted to the UI thread.
        // Hiding also locks the ruler against scrolling.
        utils.setITableOld(new ITableOld() {
            @Override
            public void setBtnVisible(final boolean visible) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (visible) {
                            ivM1.setVisibility(View.VISIBLE);
                            ivM2.setVisibility(View.VISIBLE);
                            ivM3.setVisibility(View.VISIBLE);
                            ivM4.setVisibility(View.VISIBLE);
                            mSwUnit.setVisibility(View.VISIBLE);
                            mRulerView.setScrollable(true);
                        } else {
                            ivM1.setVisibility(View.INVISIBLE);
                            ivM2.setVisibility(View.INVISIBLE);
                            ivM3.setVisibility(View.INVISIBLE);
                            ivM4.setVisibility(View.INVISIBLE);
                            mSwUnit.setVisibility(View.INVISIBLE);
                            mRulerView.setScrollable(false);
                        }
                    }
                });

            }
        });
        utils.setOldPack(null);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Finds the shared tabs and the Start/Stop buttons, walks the tree, then sets up only the
        // views for the current interface code.
        super.initData();
        // utils.setPressed(true) is called before any listener is wired.
        this.utils.setPressed(true);

        View view = this.getRootView();
        // utils.curMode starts at mode1 whichever tab is highlighted; the tab backgrounds are set
        // only by taps.
        utils.curMode = mode1;
        tvMode1 = view.findViewById(R.id.tvMode1);
        tvMode2 = view.findViewById(R.id.tvMode2);
        tvMode3 = view.findViewById(R.id.tvMode3);
        tvMem = view.findViewById(R.id.tvMem);

        rbStart = view.findViewById(R.id.rbStart);
        rbStop = view.findViewById(R.id.rbStop);

        if (rbStart != null) {
            rbStart.setOnClickListener(this);
        }
        if (rbStop != null) {
            rbStop.setOnClickListener(this);
        }

        if (tvMode1 != null) {
            tvMode1.setOnClickListener(this);
        }
        if (tvMode2 != null) {
            tvMode2.setOnClickListener(this);
        }
        if (tvMode3 != null) {
            tvMode3.setOnClickListener(this);
        }

        if (tvMem != null) {
            tvMem.setOnClickListener(this);
            tvMem.setBackgroundResource(R.drawable.rec_mem_n);
            // "0" means memory is off, the state onTouch expects for a combination button.
            tvMem.setTag("0");
        }
        view.setOnTouchListener(this);
        // The walk runs before the interface branch, so tagged views and the head/foot buttons
        // exist when a branch needs them.
        this.traverseView(view);
        // The original interface code is fixed here; the hold/release listener checks it for aqrm.
        utils.mOriginalInterfaceNo = utils.localInterfaceNo;
        // Table interface: listener, table view, then a fixed request to the device, in that
        // order, so reports arriving after the request find the ruler ready.
        if (utils.mOriginalInterfaceNo.equalsIgnoreCase("wfrm")
                || utils.mOriginalInterfaceNo.toLowerCase().equals("fwrm")) {
            utils.setLiftingLisenter(mLiftingLisenter);
            initTableView(view);
            Utils.sendBytesData(new Byte[]{0x6E, (byte) 0x94, 0x00, 0x00});
        } else if (utils.mOriginalInterfaceNo.toLowerCase().equals("yfrm")) {
            btnRelease = view.findViewById(R.id.btnRelease);
            btnHold = view.findViewById(R.id.btnHold);
            btnRelease.setOnClickListener(this.mOnClickListener);
            btnHold.setOnClickListener(this.mOnClickListener);
            btnRelease.setBackgroundResource(R.drawable.rec_press_release_p);

            btnM1 = view.findViewById(R.id.btnM1);
            btnM2 = view.findViewById(R.id.btnM2);
            btnM1Long = view.findViewById(R.id.btnM1Long);
            btnM2Long = view.findViewById(R.id.btnM2Long);
            btnFlat = view.findViewById(R.id.btnFlat);
        } else if (utils.mOriginalInterfaceNo.equalsIgnoreCase("ygrm") || utils.mOriginalInterfaceNo.equalsIgnoreCase("brrm")) {
            btnRelease = view.findViewById(R.id.btnRelease);
            btnHold = view.findViewById(R.id.btnHold);
            btnRelease.setOnClickListener(this.mOnClickListener);
            btnHold.setOnClickListener(this.mOnClickListener);
            btnRelease.setBackgroundResource(R.drawable.rec_press_release_p);

            btnM1 = view.findViewById(R.id.btnM1);
            btnM2 = view.findViewById(R.id.btnM2);
            btnM1Long = view.findViewById(R.id.btnM1Long);
            btnM2Long = view.findViewById(R.id.btnM2Long);
            btnFlat = view.findViewById(R.id.btnFlat);

            btnTv = view.findViewById(R.id.btnTv);
            btnTvLong = view.findViewById(R.id.btnTvLong);
            btnZg = view.findViewById(R.id.btnZg);
            btnZgLong = view.findViewById(R.id.btnZgLong);
            btnSnore = view.findViewById(R.id.btnSnore);
            btnSnoreLong = view.findViewById(R.id.btnSnoreLong);
        } else if (utils.mOriginalInterfaceNo.equalsIgnoreCase("aprm")) {
            btnRelease = view.findViewById(R.id.btnRelease);
            btnHold = view.findViewById(R.id.btnHold);
            btnRelease.setOnClickListener(this.mOnClickListener);
            btnHold.setOnClickListener(this.mOnClickListener);
            btnRelease.setBackgroundResource(R.drawable.rec_press_release_p);
        } else if (utils.mOriginalInterfaceNo.equalsIgnoreCase("aqrm")) {
            btnRelease = view.findViewById(R.id.btnRelease);
            btnHold = view.findViewById(R.id.btnHold);
            btnRelease.setOnClickListener(this.mOnClickListener);
            btnHold.setOnClickListener(this.mOnClickListener);
        } else if (utils.mOriginalInterfaceNo.equalsIgnoreCase("rmcs")) {
            LogUtil.e(utils.mOriginalInterfaceNo + " =界面编号啦");

            etM1Up = view.findViewById(R.id.etM1Up);
            etM1UpStartTime = view.findViewById(R.id.etM1UpStartTime);
            etM1UpPauseTime = view.findViewById(R.id.etM1UpPauseTime);

            etM1Down = view.findViewById(R.id.etM1Down);
            etM1DownStartTime = view.findViewById(R.id.etM1DownStartTime);
            etM1DownPauseTime = view.findViewById(R.id.etM1DownPauseTime);

            etM2Up = view.findViewById(R.id.etM2Up);
            etM2UpStartTime = view.findViewById(R.id.etM2UpStartTime);
            etM2UpPauseTime = view.findViewById(R.id.etM2UpPauseTime);

            etM2Down = view.findViewById(R.id.etM2Down);
            etM2DownStartTime = view.findViewById(R.id.etM2DownStartTime);
            etM2DownPauseTime = view.findViewById(R.id.etM2DownPauseTime);

            etM12Up = view.findViewById(R.id.etM12Up);
            etM12UpStartTime = view.findViewById(R.id.etM12UpStartTime);
            etM12UpPauseTime = view.findViewById(R.id.etM12UpPauseTime);

            etM12Down = view.findViewById(R.id.etM12Down);
            etM12DownStartTime = view.findViewById(R.id.etM12DownStartTime);
            etM12DownPauseTime = view.findViewById(R.id.etM12DownPauseTime);

            etM3Up = view.findViewById(R.id.etM3Up);
            etM3UpStartTime = view.findViewById(R.id.etM3UpStartTime);
            etM3UpPauseTime = view.findViewById(R.id.etM3UpPauseTime);

            etM3Down = view.findViewById(R.id.etM3Down);
            etM3DownStartTime = view.findViewById(R.id.etM3DownStartTime);
            etM3DownPauseTime = view.findViewById(R.id.etM3DownPauseTime);

            etM4Up = view.findViewById(R.id.etM4Up);
            etM4UpStartTime = view.findViewById(R.id.etM4UpStartTime);
            etM4UpPauseTime = view.findViewById(R.id.etM4UpPauseTime);

            etM4Down = view.findViewById(R.id.etM4Down);
            etM4DownStartTime = view.findViewById(R.id.etM4DownStartTime);
            etM4DownPauseTime = view.findViewById(R.id.etM4DownPauseTime);

            //联动
            etM34Up = view.findViewById(R.id.etM34Up);
            etM34UpStartTime = view.findViewById(R.id.etM34UpStartTime);
            etM34UpPauseTime = view.findViewById(R.id.etM34UpPauseTime);

            etM34Down = view.findViewById(R.id.etM34Down);
            etM34DownStartTime = view.findViewById(R.id.etM34DownStartTime);
            etM34DownPauseTime = view.findViewById(R.id.etM34DownPauseTime);

            etTotalPauseTime = view.findViewById(R.id.etTotalPauseTime);
            etTotalStartCount = view.findViewById(R.id.etTotalStartTime);

            rgMotor1 = view.findViewById(R.id.rgMotor1);
            rgMotor2 = view.findViewById(R.id.rgMotor2);
            rgMotor3 = view.findViewById(R.id.rgMotor3);
            rgMotor4 = view.findViewById(R.id.rgMotor4);
            rgTxType = view.findViewById(R.id.rgTxType);
            rgCode = view.findViewById(R.id.rgCode);
            rgId = view.findViewById(R.id.rgId);
            btnSend = view.findViewById(R.id.btnSend);
            btnSend.setOnClickListener(this);

            // Twelve motor fields, which matches the twelve numbers onClick expects each to take
            // once.
            motorList.add(etM1Up);
            motorList.add(etM1Down);
            motorList.add(etM2Up);
            motorList.add(etM2Down);
            motorList.add(etM12Up);
            motorList.add(etM12Down);

            motorList.add(etM3Up);
            motorList.add(etM3Down);
            motorList.add(etM4Up);
            motorList.add(etM4Down);
            motorList.add(etM34Up);
            motorList.add(etM34Down);

            // 26 value fields: a start and a pause time for each of the twelve blocks, then the
            // total pause and the start count.
            valueList.add(etM1UpStartTime);
            valueList.add(etM1UpPauseTime);

            valueList.add(etM1DownStartTime);
            valueList.add(etM1DownPauseTime);

            valueList.add(etM2UpStartTime);
            valueList.add(etM2UpPauseTime);

            valueList.add(etM2DownStartTime);
            valueList.add(etM2DownPauseTime);

            valueList.add(etM12UpStartTime);
            valueList.add(etM12UpPauseTime);

            valueList.add(etM12DownStartTime);
            valueList.add(etM12DownPauseTime);

            valueList.add(etM3UpStartTime);
            valueList.add(etM3UpPauseTime);

            valueList.add(etM3DownStartTime);
            valueList.add(etM3DownPauseTime);

            valueList.add(etM4UpStartTime);
            valueList.add(etM4UpPauseTime);

            valueList.add(etM4DownStartTime);
            valueList.add(etM4DownPauseTime);
            //联动
            valueList.add(etM34UpStartTime);
            valueList.add(etM34UpPauseTime);

            valueList.add(etM34DownStartTime);
            valueList.add(etM34DownPauseTime);
            valueList.add(etTotalPauseTime);
            valueList.add(etTotalStartCount);

        }
    }

    /**
     * The Start loop cycles through these 14 entries. Each gives a hex code through getCode and
     * two second counts through getRunTime and getRestTime. Some codes appear more than once.
     */
    private List<TestBean> cmdList = new ArrayList<TestBean>() {
        {
            add(new TestBean("6e01002493", 10, 5));
            add(new TestBean("6e01003fae", 10, 5));
            add(new TestBean("6e010040af", 12, 5));
            add(new TestBean("6E01002594", 12, 5));
            add(new TestBean("6e01002695", 10, 5));
            add(new TestBean("6e010041b0", 10, 5));
            add(new TestBean("6e010042b1", 12, 5));
            add(new TestBean("6E01002796", 12, 5));
            add(new TestBean("6E01002998", 10, 5));
            add(new TestBean("6e01003fae", 10, 5));
            add(new TestBean("6e010040af", 12, 5));
            add(new TestBean("6e010041b0", 10, 5));
            add(new TestBean("6e010042b1", 12, 5));
            add(new TestBean("6E01002A99", 12, 5));
        }

    };

    /**
     * Release makes M1/M2 and similar keys long-press, Flat a one-shot press, and hides the long
     * variants. Hold makes all of them continuous and shows the long variants. Other interface
     * codes leave the buttons unchanged.
     */
    private void setReleaseHold(boolean isRelease) {
        if (utils.localInterfaceNo.equalsIgnoreCase("yfrm")) {
            if (isRelease) {
                btnM1.setPressStatus(this.getString(R.string.press_long));
                btnM2.setPressStatus(this.getString(R.string.press_long));
                btnFlat.setPressStatus(this.getString(R.string.press_once));

                btnM1Long.setVisibility(View.INVISIBLE);
                btnM2Long.setVisibility(View.INVISIBLE);
            } else {
                btnM1.setPressStatus(this.getString(R.string.press_continue));
                btnM2.setPressStatus(this.getString(R.string.press_continue));
                btnFlat.setPressStatus(this.getString(R.string.press_continue));

                btnM1Long.setVisibility(View.VISIBLE);
                btnM2Long.setVisibility(View.VISIBLE);
            }
        } else if (utils.localInterfaceNo.equalsIgnoreCase("ygrm") || utils.localInterfaceNo.equalsIgnoreCase("brrm")) {
            if (isRelease) {
                btnM1.setPressStatus(this.getString(R.string.press_long));
                btnM2.setPressStatus(this.getString(R.string.press_long));
                btnTv.setPressStatus(this.getString(R.string.press_long));
                btnZg.setPressStatus(this.getString(R.string.press_long));
                btnSnore.setPressStatus(this.getString(R.string.press_long));
                btnFlat.setPressStatus(this.getString(R.string.press_once));

                btnM1Long.setVisibility(View.INVISIBLE);
                btnM2Long.setVisibility(View.INVISIBLE);
                btnTvLong.setVisibility(View.INVISIBLE);
                btnZgLong.setVisibility(View.INVISIBLE);
                btnSnoreLong.setVisibility(View.INVISIBLE);
            } else {
                btnM1.setPressStatus(this.getString(R.string.press_continue));
                btnM2.setPressStatus(this.getString(R.string.press_continue));
                btnTv.setPressStatus(this.getString(R.string.press_continue));
                btnZg.setPressStatus(this.getString(R.string.press_continue));
                btnSnore.setPressStatus(this.getString(R.string.press_continue));
                btnFlat.setPressStatus(this.getString(R.string.press_continue));

                btnM1Long.setVisibility(View.VISIBLE);
                btnM2Long.setVisibility(View.VISIBLE);
                btnTvLong.setVisibility(View.VISIBLE);
                btnZgLong.setVisibility(View.VISIBLE);
                btnSnoreLong.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One height report, in mm and inch, queued by setHeight. The table thread reads only mm and
     * works out inches itself.
     */
    class TableInfo {
        private float curMm;
        private float curInch;

        public TableInfo(float curMm, float curInch) {
            this.curMm = curMm;
            this.curInch = curInch;
        }

        public float getCurMm() {
            return curMm;
        }

        public float getCurInch() {
            return curInch;
        }
    }

    /**
     * Called from the table thread. It stores the step height and its inch value, then updates the
     * ruler and readout on the UI thread from the fields, which may already hold a newer step.
     */
    private void setTableHeight(float nextHeight) {
        mLastHeight = nextHeight;
        // Inches are nextHeight / 2.54 passed through getFloatNum with 1; for example 100 gives
        // about 39.37 before that call.
        mInchHeight = utils.getFloatNum(nextHeight / 2.54F, 1);

        //在RulerView的滚动中都获取参数并设置值
        getActivity().runOnUiThread(() -> {
            mRulerView.setLinePosition(mLastHeight);
            setUnitValue(mLastHeight, mInchHeight);
        });
    }

    /**
     * Writes whichever value mUnitType selects. With any other unit type, the readout is left as
     * it is.
     */
    private void setUnitValue(float nextHeight, float inchHeight) {
        if (mUnitType == UnitType.MM) {
            mTvValue.setText(String.valueOf(nextHeight));
        } else if (mUnitType == UnitType.INCH) {
            mTvValue.setText(String.valueOf(inchHeight));
        }
    }

    //下面为桌子部分
    private Thread mTableThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // Drains mTableInfos one report at a time, stepping the ruler by 0.1 every mLoopTime
            // ms from mLastHeight toward the reported height, so the line moves smoothly.
            // onDestroy clears mIsLoop to end it.
            while (mIsLoop) {
                // With nothing queued it polls every 100 ms rather than blocking.
                if (mTableInfos.size() <= 0) {
                    delay(100);
                    continue;
                }
                // The head stays queued until the step is done; new reports added meanwhile wait
                // behind it.
                TableInfo tableInfo = mTableInfos.get(0);
                float curMm = tableInfo.getCurMm();
                float curInch = tableInfo.getCurInch();

                //采用缓慢移动部分
                if (mLastHeight == 0) {//第一次启动时
                    // A height of 0 is taken as the first report, so the ruler jumps straight to
                    // it.
                    mLastHeight = curMm;
                }
                // maxStep is the gap in 0.1 units; for example, from 80.0 to 80.5 it is 5.
                int maxStep = (int) (Math.abs(curMm - mLastHeight) * 10);
                // Gaps over 30 steps, more than 3.0, jump at once. That sets the gap to 0, so no
                // stepping follows.
                if (maxStep > 30) {
                    mLastHeight = curMm;
                }
                float heightDiff = utils.getFloatNum(curMm - mLastHeight, 1);//去除掉两位小数之后的位数，目前是一位
                // A gap of up to 0.1 upward, and a zero gap, skip stepping; the final set below
                // covers them.
                if (!(heightDiff > 0.0 && heightDiff <= 0.1)) {//差距不到0.1时直接设置为当前高度
                    if (heightDiff > 0.0) {//如果往上
                        // From 80.0 to 80.5 it sets 80.1, 80.2 and so on, about 20 ms apart, and
                        // stops early if a step passes the target.
                        for (int n = 0; n < maxStep; n++) {
                            mLastHeight = utils.getFloatNum(mLastHeight + 0.1F, 1);
                            setTableHeight(mLastHeight);
                            if (mLastHeight > curMm) break;
                            delay(mLoopTime);
                        }
                    } else if (heightDiff < 0.0) {//如果往下运动
                        for (int n = 0; n < maxStep; n++) {
                            mLastHeight = utils.getFloatNum(mLastHeight - 0.1F, 1);
                            setTableHeight(mLastHeight);
                            if (mLastHeight < curMm) break;
                            delay(mLoopTime);
                        }
                    }
                }
                //差距应该是0.0,细微差距
                mLastHeight = curMm;
                // Always ends on the exact reported height, which fixes any rounding left by the
                // 0.1 steps.
                setTableHeight(mLastHeight);

                // The size check guards the remove against an empty queue.
                if (mTableInfos.size() > 0) {
                    mTableInfos.remove(0);
                }
                delay(mLoopTime);
            }
        }
    });

    /**
     * Sleeps for the given milliseconds; an interrupt only prints its stack trace and returns
     * early.
     */
    private void delay(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps ivM1 to ivM4 to the keys 0x04, 0x08, 0x10 and 0x40 on down, and to -1 on up. Returning
     * false leaves the button's own touch handling in place.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                switch (view.getId()) {
                    case R.id.ivM1:
                        mPressValue = 0x04;
                        break;
                    case R.id.ivM2:
                        mPressValue = 0x08;
                        break;
                    case R.id.ivM3:
                        mPressValue = 0x10;
                        break;
                    case R.id.ivM4:
                        mPressValue = 0x40;
                        break;
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                mPressValue = -1;
            }
            return false;
        }
    };

    /**
     * Receives the device's height, unit and range reports. Heights go into the queue for
     * mTableThread; the initial height is applied at once.
     */
    private final LiftingLisenter mLiftingLisenter = new LiftingLisenter() {
        @Override
        public void setInitHeight(float height, float inchHeight) {
            // Setting mLastHeight makes the table thread start stepping from this height rather
            // than from 0.
            mLastHeight = height;
            mRulerView.setLinePosition(mLastHeight);
            mCurHeight = height;
            if (mUnitType == UnitType.MM) {
                mTvValue.setText(String.valueOf(height));
            } else if (mUnitType == UnitType.INCH) {
                mTvValue.setText(String.valueOf(inchHeight));
            }
        }

        @Override
        public void setUnit(String unit) {
            // Any string other than "00" or "01" leaves the unit unchanged.
            if (unit.equals(CM)) {//cm
                mUnitType = UnitType.MM;
                mTvUnit.setText(getString(R.string.f_cm));
                // setChecked fires the switch listener when the state changes, which sends the
                // unit command back to the device.
                mSwUnit.setChecked(false);
            } else if (unit.equals(INCH)) {
                mUnitType = UnitType.INCH;
                mTvUnit.setText(getString(R.string.f_inch));
                mSwUnit.setChecked(true);
            }
        }

        @Override
        public void setRange(float minHeight, float maxHeight) {
            // Replaces the 60 to 125 range set in initTableView.
            mRulerView.setNumRange(minHeight, maxHeight);
        }

        // Locks the ruler and starts a watcher that checks mCurHeight every 300 ms. When two
        // checks match, mIsMoving is cleared and the ruler unlocks; a call while mIsMoving is set
        // does nothing.
        private void startMonitorTable() {
            if (mIsMoving) {
                return;
            }
            mRulerView.setScrollable(false);
            mIsMoving = true;
            mMonitorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    float lastSeenHeight = mCurHeight;
                    while (mIsMoving) {
                        try {
                            Thread.sleep(300);
                            // The first check compares with the height when the watcher started,
                            // so the earliest unlock is after one 300 ms sleep.
                            if (lastSeenHeight == mCurHeight) {
                                mIsMoving = false;
                                break;
                            } else {
                                lastSeenHeight = mCurHeight;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mRulerView.setScrollable(true);
                }
            });
            mMonitorThread.start();
        }

        @Override
        public void setHeight(float height, float inchHeight) {
            // Reports are dropped once the fragment is detached from its activity.
            if (getActivity() == null) {
                return;
            }
            //给桌子装入集合中,需要使用线程，防止阻塞
            mTableInfos.add(new TableInfo(height, inchHeight));
        }
    };

    /**
     * Only com mode 1 is reset to 0; any other mode is left alone.
     */
    private void changeStatus() {
        if (utils.getComMode() == 1) {
            utils.setComMode(0);
        }
    }

    /**
     * Central touch handler for every RichButton and the root view. It blocks input when Bluetooth
     * is off, when the phone is ringing or when the link is down. It also tracks one pressed
     * button in btnView, so down and up reach combineData as a pair.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // With Bluetooth off, only ACTION_DOWN asks the activity to check it, so one gesture
        // raises one prompt.
        if (!utils.getBluetoothStatus()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((BaseActivity) context).checkBluetoothStatus();
            }
            return false;
        }

        if (view instanceof RichButton) {
            if (isRinging) {
                return false;
            }
            // A reconnect starts only when no loading dialog exists: it shows one, then reconnects
            // after one second on a new thread. Touches return until the link is back.
            if (!utils.isConnected || utils.bleGatt == null) {
                if (utils.loadingDialog == null || !utils.loadingDialog.isShow()) {
                    if (utils.loadingDialog == null) {
                        utils.showLoading(activity, getActivity().getString(R.string.m_reconnecting));
                        new Thread(() -> {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            utils.reconnection(getActivity());
                        }).start();
                    }
                }
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Only one button can be pressed at a time; a second finger's down is ignored
                    // while btnView is set.
                    if (btnView != null) {
                        return false;
                    }
                    RichButton rbtn = (RichButton) view;
                    status = rbtn.getPressStatus();
                    if (status != -1) {
                        // Voice starts menu search and sets btnView when audio permission is
                        // granted. Without it, permission is requested and the press goes on to
                        // the normal tag handling below.
                        if (status == Integer.parseInt(context.getString(R.string.press_voice))) {
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) ==
                                    PackageManager.PERMISSION_GRANTED) {
                                //如果存在，开始录音
                                ((RemoteActivity) activity).switchSearch("menu", 1);
                                btnView = view;
                                return false;
                            }
                            //没有权限，尝试获取权限
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO},
                                    PERMISSIONS_REQUEST_RECORD_AUDIO);
                        } else if (status == Integer.parseInt(context.getString(R.string.press_alarm))) {
                            // Alarm, fan and torch press types act at once and return before
                            // btnView is set, so their ACTION_UP is ignored.
                            Intent intent = new Intent(activity, AlarmClockActivity.class);
                            startActivity(intent);
                            return false;
                        } else if (status == Integer.parseInt(context.getString(R.string.press_fan))) {
                            String tag = (String) view.getTag();
                            if (tag != null) {
                                if (tag.equals(context.getString(R.string.head_fan))) {
                                    FanDialog.show(getActivity(), context.getString(R.string.head_fan));
                                } else if (tag.equals(context.getString(R.string.foot_fan))) {
                                    FanDialog.show(getActivity(), context.getString(R.string.foot_fan));
                                }
                            }
                            return false;
                        } else if (status == Integer.parseInt(context.getString(R.string.press_torch_once))) {
                            // The torch state is kept in this fragment and toggled on each press;
                            // utils is only told the new state.
                            isOpenTorch ^= true;
                            this.utils.setTorch(isOpenTorch);
                            return false;
                        }
                    }
                    Object tag = view.getTag();
                    this.tag = tag;
                    if (tag != null) {
                        // These tags switch the page through utils.setFragment and take the event,
                        // without sending a command.
                        if (this.tag.toString().equalsIgnoreCase("b8tt") || this.tag.toString().equalsIgnoreCase("b9tt")
                                || this.tag.toString().equalsIgnoreCase("zri0")
                                || this.tag.toString().equalsIgnoreCase("i4rm") || this.tag.toString().equalsIgnoreCase("i5rm")
                                || this.tag.toString().equalsIgnoreCase("d7rm") || this.tag.toString().equalsIgnoreCase("zr00")
                                || this.tag.toString().equalsIgnoreCase("zr01") || this.tag.toString().equalsIgnoreCase("aprm") || this.tag.toString().equalsIgnoreCase("aqrm")) {
                            this.utils.setFragment(activity, this.tag.toString());
                            return true;
                        }

                        // Head and foot only change which side later commands use
                        // (tagFlag/isHeadSide). They return before btnView is set.
                        if (this.tag.toString().equals(context.getString(R.string.tag_head))) {
                            tagFlag = context.getString(R.string.tag_head);
                            if (btn_head != null && btn_foot != null) {
                                btn_head.setBackgroundResource(R.drawable.rec_head_press);
                                btn_foot.setBackgroundResource(R.drawable.rec_foot_normal);
                                isHeadSide = true;
                            }
                            return true;
                        } else if (this.tag.toString().equals(context.getString(R.string.tag_foot))) {
                            tagFlag = context.getString(R.string.tag_foot);
                            if (btn_head != null && btn_foot != null) {
                                btn_head.setBackgroundResource(R.drawable.rec_head_normal);
                                btn_foot.setBackgroundResource(R.drawable.rec_foot_press);
                                isHeadSide = false;
                            }
                            return true;
                        } else if (this.tag.toString().equals(context.getString(R.string.tag_msg_time))) {
                            tagFlag = context.getString(R.string.tag_foot);
                            PopWindow popWindow = new PopWindow(getActivity());
                            popWindow.showAsDropDown(view, 80, 0, 0);
                            return true;
                        } else {
                            // Any other tag is sent as the tag for this press.
                            tagFlag = this.tag.toString();
                        }
                    } else {
                        tagFlag = context.getString(R.string.tag_none);
                    }
                    // Set before combineData, so the matching ACTION_UP and the move and cancel
                    // checks find this button.
                    btnView = view;
                    String longtime = rbtn.getPressLongTime();
                    // Combination buttons depend on the memory toggle. With it off, they send mode
                    // 1 with a 150 count time and com mode 1. With it on, they send mode 3 with 0.
                    // Either way memory is reset to off.
                    if (this.tvMem != null) {
                        String extra = rbtn.getExtra();
                        if (extra != null && extra.equals(getString(R.string.extra_combination))) {
                            if (this.tvMem.getTag() == "0") {
                                utils.setCountTime(150);
                                utils.setComMode(1);
                                utils.combineData(activity, event, rbtn, 1, tagFlag, isHeadSide);
                                tvMem.setBackgroundResource(R.drawable.rec_mem_n);
                            } else {
                                utils.setCountTime(0);
                                utils.combineData(activity, event, rbtn, 3, tagFlag, isHeadSide);
                                tvMem.setBackgroundResource(R.drawable.rec_mem_n);
                            }
                            tvMem.setTag("0");
                            return false;
                        }
                    }
                    // Other buttons take their count time from the button's long-press setting,
                    // which must parse as an int, and send their own press status.
                    utils.setCountTime(Integer.parseInt(longtime));
                    utils.combineData(activity, event, rbtn, rbtn.getPressStatus(), tagFlag, isHeadSide);
                    return false;
                }
                case MotionEvent.ACTION_UP: {
                    // An up from a button other than btnView is ignored.
                    if (btnView != view) {
                        return false;
                    }
                    RichButton rbtn = (RichButton) view;
                    status = rbtn.getPressStatus();
                    if (status != -1) {
                        // Voice ends with wakeup search and clears btnView; without permission it
                        // falls through like a normal button.
                        if (status == Integer.parseInt(context.getString(R.string.press_voice))) {
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) ==
                                    PackageManager.PERMISSION_GRANTED) {
                                ((RemoteActivity) activity).switchSearch("wakeup", 2);
                                btnView = null;
                                return false;
                            }
                        } else if (status == Integer.parseInt(context.getString(R.string.press_torch_once))) {
                            return false;
                        }
                    }
                    Object tag = rbtn.getTag();
                    this.tag = tag;
                    // Head and foot ups are taken without sending anything.
                    if (tag != null && (this.tag.toString().equals(context.getString(R.string.tag_head))
                            || this.tag.toString().equals(context.getString(R.string.tag_foot)))) {
                        return true;
                    }
                    // btnView is cleared before the checks below, so the next down is accepted
                    // whatever they decide.
                    btnView = null;
                    // A continuous press with com mode -1 sends nothing on release.
                    if (rbtn.getPressStatus() == Integer.parseInt(context.getString(R.string.press_continue))
                            && utils.getComMode() == -1) {
                        return false;
                    }
                    // Combination buttons end by setting com mode 0 and send no release data.
                    if (this.tvMem != null) {
                        String extra = rbtn.getExtra();
                        if (extra != null && extra.equals(getString(R.string.extra_combination))) {
                            utils.setComMode(0);
                            return false;
                        }
                    }
                    utils.combineData(activity, event, rbtn, rbtn.getPressStatus(), tagFlag, isHeadSide);
                    return false;
                }
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    // Moving out of bounds ends the press early. changeStatus stops mode 1 and
                    // btnView is cleared, so the later ACTION_UP is ignored.
                    if (!isBtnRelease((RichButton) view, (int) event.getX(), (int) event.getY())) {
                        break;
                    }
                    changeStatus();
                    btnView = null;
                    break;
                default:
                    break;
            }

        }
        return false;
    }

    @Override
    public void onDestroy() {
        // The rmcs Start / Stop loop is stopped as Stop does it, while getString still works.
        if (rbStop != null) {
            onClick(rbStop);
        }
        super.onDestroy();
        //主界面释放时就停掉线程，否则一直安卓端资源消耗
        mIsMoving = false;
        // The send thread leaves its loop on its next pass; clearing the field alone does not stop
        // a running thread.
        mSendFlag = false;
        mSendThread = null;
        // mIsLoop ends the table thread after its current step.
        mIsLoop = false;
        mTableThread = null;
    }


    /**
     * Loop flag of mTableThread, true from construction until onDestroy.
     */
    private boolean mIsLoop = true;

    /**
     * Hold/release selector for the bed layouts. It swaps the highlight, except on aqrm, then
     * switches the press modes through setReleaseHold.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnHold:
                    if (!utils.mOriginalInterfaceNo.equalsIgnoreCase("aqrm")) {
                        btnRelease.setBackgroundResource(R.drawable.rec_press_release_n);
                        btnHold.setBackgroundResource(R.drawable.rec_press_hold_p);
                    }
                    // 在长按还是短按中间随意切换
                    setReleaseHold(false);
                    break;
                case R.id.btnRelease:
                    if (!utils.mOriginalInterfaceNo.equalsIgnoreCase("aqrm")) {
                        btnRelease.setBackgroundResource(R.drawable.rec_press_release_p);
                        btnHold.setBackgroundResource(R.drawable.rec_press_hold_n);
                    }
                    setReleaseHold(true);
                    break;
            }
        }
    };
}
