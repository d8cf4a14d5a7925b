/*
 * Holds the shared dbconfig instance, built with the name "null", version 999 and no table list,
 * which DownloadDao hands to its base class.
 */
package com.garralia.txtw.download;

import com.melsarel.base.utils.database.AbstractBaseModel;
import com.melsarel.base.utils.database.DBConfig;

import java.util.ArrayList;

public class DownloadDBConfig extends DBConfig {

    public DownloadDBConfig(String dbName, int dbVersion, ArrayList<Class<? extends AbstractBaseModel>> dbTables) {
        super(dbName, dbVersion, dbTables);
    }

    public static DownloadDBConfig dbconfig = new DownloadDBConfig("null", 999, null);
}
