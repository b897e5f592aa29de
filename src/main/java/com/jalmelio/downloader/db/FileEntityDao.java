/*
 * Wraps an ORMLite Dao keyed by the entity's String id to add, update, delete and query download
 * records in the shared database. Each method catches SQLException, prints it and carries on, so a
 * failed write is silent and a failed query yields null, or an empty list for queryAll. queryAll
 * is the one query that filters, dropping records whose state is fail, success, unknown or cancel.
 */
package com.jalmelio.downloader.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述:</b> FileEntityDao 提供FileEntity数据库操作
 */
public class FileEntityDao {

    /**
     * Public so callers can run queries not offered here; it stays null if getDao threw in the
     * constructor.
     */
    public Dao<FileEntity, String> mFileEntityDao;
    private DatabaseHelper mHelper;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public FileEntityDao(Context context) {
        try {
            mHelper = DatabaseHelper.getInstance(context);
            LogUtils.i("mHelper->" + mHelper);
            mFileEntityDao = mHelper.getDao(FileEntity.class);
            LogUtils.i("mFileEntityDao->" + mFileEntityDao);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 添加下载记录
     */
    public void addRecord(FileEntity fileEntity) {
        try {
            // create only inserts, so an id that is already present makes it fail, and that
            // failure is only printed.
            mFileEntityDao.create(fileEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void deleteById(String id) {
        try {
            mFileEntityDao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改下载信息
     */
    public void updateRecord(FileEntity fileEntity) {
        try {
            // createOrUpdate inserts when the id is absent and updates the row otherwise, so this
            // also works for records that were never added.
            mFileEntityDao.createOrUpdate(fileEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    /**
     * 根据主键，选择下载记录
     *
     * @param id 主键
     */
    public FileEntity queryById(String id) {
        FileEntity fileEntity = null;
        try {
            fileEntity = mFileEntityDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return fileEntity;
    }

    /**
     * 根据主包名选择
     */
    public FileEntity queryByPkgName(String packageName) {
        FileEntity fileEntity = null;
        try {
            QueryBuilder<FileEntity, String> qb = mFileEntityDao.queryBuilder();
            // Matches on the package_name column; when several rows share a package, the first row
            // the query returns is used.
            qb.where().eq("package_name", packageName);
            PreparedQuery<FileEntity> prepare = qb.prepare();
            List<FileEntity> list = mFileEntityDao.query(prepare);
            if (list != null && list.size() != 0) {
                LogUtils.e("lists->" + list.get(0));
                fileEntity = list.get(0);
            } else {
                LogUtils.e("lists->null");
                fileEntity = null;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return fileEntity;
    }


    /**
     * 根据键值对查询
     */
    public List<FileEntity> queryByCondition(String colum, String value) {
        List<FileEntity> list = null;
        try {
            QueryBuilder<FileEntity, String> builder = mFileEntityDao.queryBuilder();
            // colum must be a database column name, and rows are kept only where it equals value
            // exactly.
            builder.where().eq(colum, value);
            list = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    public List<FileEntity> queryAll() {
        List<FileEntity> list = new ArrayList<FileEntity>();
        try {
            list = mFileEntityDao.queryForAll();
            // An empty table yields null rather than an empty list, so callers must check for
            // both.
            if (list == null || list.size() <= 0) {
                return null;
            }
            // 去掉已结束（失败、成功、未知、取消）的记录
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    if (FileState.STATE_FAIL == list.get(i).fileState || FileState.STATE_SUCCESS == list.get(i).fileState
                            || FileState.STATE_UNKNOW == list.get(i).fileState || FileState.STATE_CANCEL == list.get(i).fileState) {
                        // Stepping i back after remove keeps the element that slid into slot i
                        // from being skipped; e.g. with states [SUCCESS, FAIL, other], both
                        // finished records are removed and one record remains.
                        list.remove(i);
                        i--;
                    }
                }
            }

            Log.i("hh", "下载记录是->" + list.size());

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


}
