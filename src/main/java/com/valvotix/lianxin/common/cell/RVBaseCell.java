/*
 * Base class holding one message of type T and the display helpers shared by the chat row cells.
 * Subclasses call showName, showTime and showIcon while binding; the avatar comes from a local
 * file whose expected size and URL are packed into the contact's icon info, with a two-character
 * name badge as fallback. getIntellTime turns a Date into Chinese relative text such as today,
 * yesterday, a weekday or a full date. onClick forwards taps on image, video and play views to an
 * optional ImageInterface.
 */
package com.valvotix.lianxin.common.cell;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valvotix.lianxin.R;
import com.valvotix.lianxin.bean.Contact;
import com.valvotix.lianxin.bean.coredata.CdMsg;
import com.valvotix.lianxin.common.fileManage.FileBase;
import com.valvotix.lianxin.common.override.RoundImageView;
import com.valvotix.lianxin.myInterface.ImageInterface;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 消息聊天公共方法
 */

public abstract class RVBaseCell<T> implements CellInterface,View.OnClickListener
{
    /**
     * The message this row shows; subclasses read it directly while binding.
     */
    public T mData;
    /**
     * Null when the one-argument constructor is used, and onClick then ignores taps.
     */
    private ImageInterface imageInterface;

    RVBaseCell(T data)
    {
        mData = data;
    }
    RVBaseCell(T data,ImageInterface manager)
    {
        mData = data;
        imageInterface=manager;
    }


    /**
     * 用户头像显示
     */
    void showIcon(Contact contact, Context context, TextView shortname, RoundImageView imageView)
    {
        // The size check from FileBase runs before the contact fields are tested; when it passes
        // but the contact has no icon info, neither view is changed.
        if(FileBase.isIconSizeCorrect(contact,context))
        {
            if(contact!=null&&contact.getUser()!=null&&!TextUtils.isEmpty(contact.getUser().getIconInfo()))
            {
                shortname.setVisibility(View.GONE);
                imageView.setBackground(null);
                // Icon info is "<size>/<path>": "2048/icons/u1/b.png" gives size 2048, and the
                // limit-2 split keeps "icons/u1/b.png", whose last segment b.png is stored at
                // <folder>/icon/b.png.
                int size=Integer.parseInt(contact.getUser().getIconInfo().split("/")[0]);
                String path=FileBase.getFolderName(contact)+"/icon/"+ Uri.parse(contact.getUser().getIconInfo().split("/", 2)[1]).getLastPathSegment();
                File f=new File(context.getFilesDir(),path);
                // The cached file is used only when its length equals the recorded size; otherwise
                // the badge is shown.
                if(f.exists()&&f.length()==size)
                    Glide.with(context).load(Uri.fromFile(f)).fitCenter().thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                else
                {
                    Glide.with(context).load(R.mipmap.ic_icon_default).fitCenter().thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                    String name=contact.getNickname();
                    if(TextUtils.isEmpty(name))
                        name=contact.getName();
                    // The badge keeps at most two characters, so "Zhangsan" becomes "Zh" and a
                    // one-character name is shown whole.
                    if(name.length()>2)
                        name=name.substring(0,2);
                    shortname.setVisibility(View.VISIBLE);
                    shortname.setText(name);
                }
            }
        }
        else
        {
            // Same fallback as above: default icon plus a two-character badge from the nickname,
            // or the name when the nickname is empty.
            Glide.with(context).load(R.mipmap.ic_icon_default).fitCenter().thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            String name=contact.getNickname();
            if(TextUtils.isEmpty(name))
                name=contact.getName();
            if(name.length()>2)
                name=name.substring(0,2);
            shortname.setVisibility(View.VISIBLE);
            shortname.setText(name);
        }
    }
    /**
     * 企业头像显示
     */
    void showEpuIcon(Contact contact, Context context, TextView shortname, RoundImageView imageView)
    {
        // Unlike showIcon, the enterprise path does not compare the file length; it relies on
        // FileBase's check alone.
        boolean hasIcon= FileBase.isEpuIconSizeCorrect(contact,context);
        if(hasIcon)
        {
            if(contact!=null&&contact.getEpuser()!=null&&!TextUtils.isEmpty(contact.getEpuser().getIconInfo()))
            {
                shortname.setVisibility(View.GONE);
                imageView.setBackground(null);
                // Same "<size>/<path>" format as the user icon; only the part after the first
                // slash is used.
                String path=FileBase.getFolderName(contact)+"/icon/"+ Uri.parse(contact.getEpuser().getIconInfo().split("/", 2)[1]).getLastPathSegment();
                File f=new File(context.getFilesDir(),path);
                Glide.with(context).load(Uri.fromFile(f)).fitCenter().thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            }
        }
        else
        {
            Glide.with(context).load(R.mipmap.ic_icon_default).fitCenter().thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            String name=contact.getNickname();
            if(TextUtils.isEmpty(name))
                name=contact.getName();
            if(name.length()>2)
                name=name.substring(0,2);
            shortname.setVisibility(View.VISIBLE);
            shortname.setText(name);
        }
    }

    /**
     * 设置姓名
     */
    void showName(TextView tvname, int isGroup,Contact contact)
    {
        // 0 marks a one-to-one chat, where the sender's name is hidden.
        if(isGroup==0)
        {
            tvname.setVisibility(View.GONE);
            return;
        }
        // Shown when there is no contact or when both its nickname and name are empty; the
        // nickname wins over the name.
        String name="暂无";
        if(contact!=null)
        {
            if(TextUtils.isEmpty(contact.getNickname()))
            {
                if(!TextUtils.isEmpty(contact.getName()))
                    name=contact.getName();
            }
            else
            {
                name=contact.getNickname();
            }
        }
        tvname.setVisibility(View.VISIBLE);
        tvname.setText(name);
    }

    /**
     * 设置时间显示
     */
    void showTime(TextView tv_time, Date times, int showtime)
    {
        // showtime 1 hides the time even when a date exists, and a null date always hides it.
        if(times!=null&&showtime!=1)
        {
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(getIntellTime(times));
        }
        else
        {
            tv_time.setVisibility(View.GONE);
        }
    }

    /**
     * 获取格式化时间
     */
    private static String getIntellTime(Date time)
    {
        // Both calendars use the same locale, which decides where WEEK_OF_YEAR boundaries fall for
        // the same-week test.
        Calendar calNow= Calendar.getInstance(Locale.CHINA);
        Calendar calTime=Calendar.getInstance(Locale.CHINA);
        calTime.setTime(time);

        boolean isSameYear=calNow.get(Calendar.YEAR)==calTime.get(Calendar.YEAR);
        boolean isSameMonth=isSameYear&&calNow.get(Calendar.MONTH)==calTime.get(Calendar.MONTH);
        boolean isSameDay=isSameMonth&&calNow.get(Calendar.DAY_OF_MONTH)==calTime.get(Calendar.DAY_OF_MONTH);
        // Same week and yesterday are checked within the same year, so a week or a day crossing a
        // month boundary counts too, e.g. the 31st seen on the 1st is yesterday.
        boolean isSameWeek=isSameYear&&calNow.get(Calendar.WEEK_OF_YEAR)==calTime.get(Calendar.WEEK_OF_YEAR)
                &&Math.abs(calNow.get(Calendar.DAY_OF_YEAR)-calTime.get(Calendar.DAY_OF_YEAR))<7;
        boolean isYesterday=isSameYear&&(calNow.get(Calendar.DAY_OF_YEAR)-calTime.get(Calendar.DAY_OF_YEAR))==1;
        String hour_china = null;
        int h = calTime.get(Calendar.HOUR_OF_DAY);
        // Buckets by hour: 0–3 凌晨, 4–11 上午, 12 中午, 13–17 下午, 18–23 晚上.
        if (h>= 0 && h <= 3)
        {
            hour_china = "凌晨";
        } else if (3 < h && h < 12)
        {
            hour_china = "上午";
        } else if (h == 12)
        {
            hour_china = "中午";
        } else if (12 < h && h <= 17)
        {
            hour_china = "下午";
        } else if (18 <= h && h<= 23)
        {
            hour_china = "晚上";
        }
        int year=calTime.get(Calendar.YEAR);
        int month=calTime.get(Calendar.MONTH)+1;
        int day=calTime.get(Calendar.DAY_OF_MONTH);
        int hour=calTime.get(Calendar.HOUR_OF_DAY);
        // 12-hour display: 15:05 becomes 下午3:05, while hour 0 stays 0, giving 凌晨0:07.
        if(hour>12)
        {
            hour=hour-12;
        }
        int m=calTime.get(Calendar.MINUTE);
        String minute;
        // Pads minutes to two digits, so 7 becomes "07".
        if(m<10)
        {
            minute="0"+m;
        }
        else
        {
            minute=m+"";
        }
        int dayOfWeek=calTime.get(Calendar.DAY_OF_WEEK);
        // Order of checks: same day, then yesterday, then same week, then any other day this year,
        // then another year; same day is tested first, so today never reads as a weekday.
        if(isSameYear)
        {
            if(isSameDay)
            {
                return hour_china+hour+":"+minute;
            }
            if(isYesterday)
            {
                return "昨天 "+hour_china+hour+":"+minute;
            }
            if(isSameWeek)
            {
                String week="";
                switch(dayOfWeek)
                {
                    case Calendar.SUNDAY:
                        week="周日 ";
                        break;
                    case Calendar.MONDAY:
                        week="周一 ";
                        break;
                    case Calendar.TUESDAY:
                        week="周二 ";
                        break;
                    case Calendar.WEDNESDAY:
                        week="周三 ";
                        break;
                    case Calendar.THURSDAY:
                        week="周四 ";
                        break;
                    case Calendar.FRIDAY:
                        week="周五 ";
                        break;
                    case Calendar.SATURDAY:
                        week="周六 ";
                        break;
                }
                // A Monday 08:30 earlier in the current week gives "周一 上午8:30".
                return week+hour_china+hour+":"+minute;
            }
            else
            {
                // Older dates in the current year drop the time, e.g. "3月8日 ", with a trailing
                // space.
                return month+"月"+day+"日 ";
            }
        }
        else
        {
            // Dates from another year, including last year's 31 December seen on 1 January, show
            // the full date, since yesterday is only tested within the same year.
            return year+"年"+month+"月"+day+"日 ";
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.iv_right:
            case R.id.iv_left:
            case R.id.iv_play:
                if(imageInterface!=null)
                {
                    try
                    {
                        // The cast assumes T is CdMsg; a wrong type, like any failure in the
                        // handler, is caught and printed.
                        imageInterface.showImage((CdMsg) mData);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
        }
    }
}
