/*
 * Gives PurchaseDao a single, lazily created instance for 37games, with no behaviour of its own.
 */
package com.lanrato.riversdk.games37.purchase.dao;

import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;

/**
 * The 37games purchase store: PurchaseDao as one shared instance.
 */
public class Games37PurchaseDao extends PurchaseDao {

    private static volatile Games37PurchaseDao instance = null;

    private Games37PurchaseDao() {
    }

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock make
     * concurrent first callers all get the same object.
     */
    public static Games37PurchaseDao getInstance() {
        if (instance == null) {
            synchronized (Games37PurchaseDao.class) {
                if (instance == null) {
                    instance = new Games37PurchaseDao();
                }
            }
        }
        return instance;
    }
}
