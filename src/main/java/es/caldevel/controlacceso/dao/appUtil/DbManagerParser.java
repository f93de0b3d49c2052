/*
 * Declares table-level row operations that each take a table name, with rows passed as Map<String,
 * Object> and selections as a query string plus String[] arguments.
 */
package es.caldevel.controlacceso.dao.appUtil;

import java.util.List;
import java.util.Map;

/**
 * Package-private, so only classes in dao.appUtil can refer to it; several methods accept lists or
 * arrays of maps for multi-row writes.
 */
interface DbManagerParser {
    
    void save(String tableName, Map<String, Object> data);

    void saveIgnoreConflict(String tableName, Map<String, Object> data);

    void saveTransactionIgnoreConflicts(String tableName, List<Map<String, Object>> dataList);


    Map<String, Object> load(String tableName, String query, String[] args, int size);

    List<Map<String, Object>> loadList(String tableName, String query, String[] args, int size);

    Map<String, Object> loadLastRow(String tableName, String query, String[] args, int size);


    int deleteAll(String tableName);

    int delete(String tableName, String query, String[] args);


    void updateOneRow(String tableName, Map<String, Object> data, String query, String[] args);

    void updateMultipleRows(String tableName, Map<String, Object>[] data, String[] args);

    void saveTransaction(String tableName, List<Map<String, Object>> dataList);

}
