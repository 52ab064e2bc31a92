/*
 * Runs native SQL queries that report a named database's used space in megabytes, with one method
 * per database engine. Each method delegates to a helper that binds the name to the paramDBName
 * placeholder. The methods run outside any container transaction, and every call passes through
 * the debug and DAO exception interceptors.
 */
package com.dalvavio.mobilecontrol.server.commons.database;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

/**
 * EJB which incapsulates all data persistence operations with
 * database.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(value = {DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class DatabaseDAO {

    public static final String PARAM_DB_NAME = "paramDBName";
    // sys.master_files counts size in 8 KB pages, so size * 8 / 1024 gives megabytes; it has one
    // row per database file, so the list can hold several values.
    public static final String GET_USED_SPACE_MSSQL = "SELECT round(size * 8 / 1024, 2) FROM sys.master_files WHERE DB_NAME(database_id) =:"+ PARAM_DB_NAME +"";
    // Sums the bytes of table data and indexes across the schema and divides by 1024 twice, giving
    // a single megabyte value.
    public static final String GET_USED_SPACE_MYSQL = "SELECT round(sum( data_length + index_length ) / 1024 / 1024, 2) FROM information_schema.TABLES WHERE table_schema=:" + PARAM_DB_NAME + "";

    @PersistenceContext
    private EntityManager em;

    /**
     * for Microsoft SQL server.
     */
    public List<Number> getMSsqlUsedSpace(String dbname){
        return executeQuery(GET_USED_SPACE_MSSQL, dbname);
    }

    /**
     * for MySQL.
     */
    public List<Number> getMYsqlUsedSpace(String dbname){
        return executeQuery(GET_USED_SPACE_MYSQL, dbname);
    }

    private List<Number> executeQuery(String sqlString, String dbName) {
        Query query = em.createNativeQuery(sqlString);
        query.setParameter(PARAM_DB_NAME, dbName);

        return query.getResultList();
    }

}
