/*
 * Caches one open message database at a time, keyed by file name. Asking for another name opens a
 * new database and session and replaces the cached manager; asking for the same name returns the
 * cached one.
 */
package com.valvotix.lianxin.common.sqllite;

import android.content.Context;

/**
 * 消息数据库, 每个帐号一个库(名字如 "5_cd_msg_json"); 退出登录时 mInstance 置空
 */
public class SqlliteDaoManager {
    public static SqlliteDaoManager mInstance;
    private final String name;
    private final DaoSession daoSession;

    private SqlliteDaoManager(String name, Context context) {
        this.name = name;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, name);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static synchronized SqlliteDaoManager getInstance(String name, Context context) {
        if (mInstance == null || !mInstance.name.equals(name)) {
            mInstance = new SqlliteDaoManager(name, context);
        }
        return mInstance;
    }

    public DaoSession getSession() {
        return daoSession;
    }
}
