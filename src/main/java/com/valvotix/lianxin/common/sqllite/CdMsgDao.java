/*
 * Maps CdMsg message objects to and from rows of one SQLite table through greenDAO's AbstractDao.
 * DaoMaster calls the static createTable and dropTable to build or remove the table. The base
 * class calls the instance methods: bindValues fills an insert or update statement from an entity,
 * readEntity and readKey turn a cursor row back into an entity or its key, and
 * updateKeyAfterInsert copies the new row id into the entity. Besides the key, only the date and
 * the two strings may be NULL; every int field maps to a NOT NULL integer column.
 */
package com.valvotix.lianxin.common.sqllite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.valvotix.lianxin.bean.coredata.CdMsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CD_MSG".
 * Properties 的顺序就是表的列顺序, readEntity 与 bindValues 按这个顺序读写;
 * GROUP 与 INDEX 是 SQL 关键字, 建表语句中列名都加引号(greenDAO 查询时也加引号)
 */
public class CdMsgDao extends AbstractDao<CdMsg, Long> {

    /**
     * greenDAO reports the table by this name, but createTable and dropTable spell it directly in
     * their SQL, so a rename must change all three.
     */
    public static final String TABLENAME = "CD_MSG";

    /**
     * Properties of entity CdMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives an ordinal, a Java type, a field name, a key flag and a column name.
         * The ordinal is the cursor position readEntity reads, and ordinal+1 is the statement slot
         * bindValues writes.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        /**
         * Stored as epoch milliseconds in an INTEGER column.
         */
        public final static Property Time = new Property(1, java.util.Date.class, "time", false, "TIME");
        public final static Property Uuid = new Property(2, int.class, "uuid", false, "UUID");
        public final static Property Send_id = new Property(3, int.class, "send_id", false, "SEND_ID");
        public final static Property Receive_id = new Property(4, int.class, "receive_id", false, "RECEIVE_ID");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property Attachment = new Property(6, int.class, "attachment", false, "ATTACHMENT");
        public final static Property Url = new Property(7, String.class, "url", false, "URL");
        public final static Property Size = new Property(8, int.class, "size", false, "SIZE");
        public final static Property Group = new Property(9, int.class, "group", false, "GROUP");
        public final static Property ShowTime = new Property(10, int.class, "showTime", false, "SHOW_TIME");
        public final static Property Contact_id = new Property(11, int.class, "contact_id", false, "CONTACT_ID");
        public final static Property Fresh = new Property(12, int.class, "fresh", false, "FRESH");
        public final static Property Sending = new Property(13, int.class, "sending", false, "SENDING");
        public final static Property IsDraft = new Property(14, int.class, "isDraft", false, "IS_DRAFT");
        public final static Property Voice = new Property(15, int.class, "voice", false, "VOICE");
        public final static Property Index = new Property(16, int.class, "index", false, "INDEX");
        public final static Property Sys = new Property(17, int.class, "sys", false, "SYS");
    }


    public CdMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; DaoMaster's
        // onCreate passes false because the database is new at that point.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Properties ordinals. For example, CONTENT is the sixth
        // column, ordinal 5, bound to slot 6.
        db.execSQL("CREATE TABLE " + constraint + "\"CD_MSG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"TIME\" INTEGER," + // 1: time
                "\"UUID\" INTEGER NOT NULL ," + // 2: uuid
                "\"SEND_ID\" INTEGER NOT NULL ," + // 3: send_id
                "\"RECEIVE_ID\" INTEGER NOT NULL ," + // 4: receive_id
                "\"CONTENT\" TEXT," + // 5: content
                "\"ATTACHMENT\" INTEGER NOT NULL ," + // 6: attachment
                "\"URL\" TEXT," + // 7: url
                "\"SIZE\" INTEGER NOT NULL ," + // 8: size
                "\"GROUP\" INTEGER NOT NULL ," + // 9: group
                "\"SHOW_TIME\" INTEGER NOT NULL ," + // 10: showTime
                "\"CONTACT_ID\" INTEGER NOT NULL ," + // 11: contact_id
                "\"FRESH\" INTEGER NOT NULL ," + // 12: fresh
                "\"SENDING\" INTEGER NOT NULL ," + // 13: sending
                "\"IS_DRAFT\" INTEGER NOT NULL ," + // 14: isDraft
                "\"VOICE\" INTEGER NOT NULL ," + // 15: voice
                "\"INDEX\" INTEGER NOT NULL ," + // 16: index
                "\"SYS\" INTEGER NOT NULL );"); // 17: sys
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Only with ifExists true is a missing table tolerated; otherwise SQLite raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CD_MSG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CdMsg entity) {
        // The statement is reused across rows, so old values are cleared first. A null field below
        // is then left unbound and is written as NULL, not as the previous row's value.
        stmt.clearBindings();

        Long Id = entity.getId();
        // With no Id, slot 1 stays NULL and SQLite assigns the next row id; updateKeyAfterInsert
        // then copies it back into the entity.
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        java.util.Date time = entity.getTime();
        if (time != null) {
            // For example, a Date 1.5 s after the epoch is stored as 1500.
            stmt.bindLong(2, time.getTime());
        }
        // The int fields have no null case because their columns are NOT NULL; a 0 is stored as 0.
        stmt.bindLong(3, entity.getUuid());
        stmt.bindLong(4, entity.getSend_id());
        stmt.bindLong(5, entity.getReceive_id());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
        stmt.bindLong(7, entity.getAttachment());

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }
        stmt.bindLong(9, entity.getSize());
        stmt.bindLong(10, entity.getGroup());
        stmt.bindLong(11, entity.getShowTime());
        stmt.bindLong(12, entity.getContact_id());
        stmt.bindLong(13, entity.getFresh());
        stmt.bindLong(14, entity.getSending());
        stmt.bindLong(15, entity.getIsDraft());
        stmt.bindLong(16, entity.getVoice());
        stmt.bindLong(17, entity.getIndex());
        stmt.bindLong(18, entity.getSys());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CdMsg entity) {
        // Lets the framework's SQLiteStatement path reuse the single binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, which is nonzero when columns of
        // other tables come first; _id is this entity's first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CdMsg readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-field constructor, so the argument order must follow
        // the constructor's parameter order as well as the column order.
        CdMsg entity = new CdMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // time
            cursor.getInt(offset + 2), // uuid
            cursor.getInt(offset + 3), // send_id
            cursor.getInt(offset + 4), // receive_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.getInt(offset + 6), // attachment
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // url
            cursor.getInt(offset + 8), // size
            cursor.getInt(offset + 9), // group
            cursor.getInt(offset + 10), // showTime
            cursor.getInt(offset + 11), // contact_id
            cursor.getInt(offset + 12), // fresh
            cursor.getInt(offset + 13), // sending
            cursor.getInt(offset + 14), // isDraft
            cursor.getInt(offset + 15), // voice
            cursor.getInt(offset + 16), // index
            cursor.getInt(offset + 17) // sys
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CdMsg entity, int offset) {
        // Refills an existing entity from the row instead of allocating a new one, for example
        // when refreshing an object already held in the identity scope.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTime(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setUuid(cursor.getInt(offset + 2));
        entity.setSend_id(cursor.getInt(offset + 3));
        entity.setReceive_id(cursor.getInt(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAttachment(cursor.getInt(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSize(cursor.getInt(offset + 8));
        entity.setGroup(cursor.getInt(offset + 9));
        entity.setShowTime(cursor.getInt(offset + 10));
        entity.setContact_id(cursor.getInt(offset + 11));
        entity.setFresh(cursor.getInt(offset + 12));
        entity.setSending(cursor.getInt(offset + 13));
        entity.setIsDraft(cursor.getInt(offset + 14));
        entity.setVoice(cursor.getInt(offset + 15));
        entity.setIndex(cursor.getInt(offset + 16));
        entity.setSys(cursor.getInt(offset + 17));
     }

    @Override
    protected final Long updateKeyAfterInsert(CdMsg entity, long rowId) {
        // Stores the SQLite rowid, which for an INTEGER PRIMARY KEY is the _id, so the inserted
        // entity now carries its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CdMsg entity) {
        // Null-safe: a null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CdMsg entity) {
        // Unlike getKey, this dereferences the entity, so callers must pass a non-null one. It
        // returns true whenever an Id is set, whether an insert assigned it or the caller did.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the greenDAO base class that rows of this table may be updated.
        return true;
    }

}
