package com.zenronex.tomato.db.repository.impl;

import com.zenronex.tomato.db.repository.BaseRepository;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * greenDAO-backed base of the repositories; the DAO fills in ids after inserts.
 */
public abstract class BaseRepositoryImpl<T, K> implements BaseRepository<T, K> {

  private AbstractDao<T, K> mDao;

  @SuppressWarnings("unchecked")
  public BaseRepositoryImpl(AbstractDao dao) {
    mDao = dao;
  }

  @Override
  public void saveOrUpdate(T entity) {
    mDao.insertOrReplace(entity);
  }

  @Override
  public void save(T entity) {
    mDao.insert(entity);
  }

  @Override
  public void save(List<T> entities) {
    mDao.insertOrReplaceInTx(entities);
  }

  @Override
  public void update(T entity) {
    mDao.update(entity);
  }

  @Override
  public void delete(T entity) {
    mDao.delete(entity);
  }

  protected void delete(List<T> entities) {
    mDao.deleteInTx(entities);
  }

  @Override
  public List<T> queryAll() {
    return mDao.loadAll();
  }

  /**
   * Null when there is no row with this key.
   */
  protected T query(K key) {
    return mDao.load(key);
  }

  /**
   * where is the SQL after "SELECT ... FROM table T", e.g. " where SORTNAME = ?".
   */
  protected List<T> query(String where, String... args) {
    return mDao.queryRaw(where, args);
  }

  protected QueryBuilder<T> queryBuilder() {
    return mDao.queryBuilder();
  }
}
