package com.zenronex.tomato.db.repository;

import java.util.List;

/**
 * Operations every repository offers; T is the entity, K its key.
 */
public interface BaseRepository<T, K> {

    /**
     * Inserts a new entity or replaces the row with the same id; a new id is written back.
     */
    void saveOrUpdate(T entity);

    void save(T entity);

    /**
     * Inserts or replaces all entities in one transaction, so seeding twice does not fail.
     */
    void save(List<T> entities);

    void update(T entity);

    void delete(T entity);

    List<T> queryAll();
}
