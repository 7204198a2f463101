package com.fenmebex.kyy.greenDaoHelper;

import com.fenmebex.kyy.context.MyApplication;
import com.fenmebex.kyy.greenDaoBean.BLEData;
import com.fenmebex.kyy.greendao.BLEDataDao;

import java.util.List;

/**
 * The BLE record store: frames from the mattress wait here until UserInfo uploads them. It uses
 * the session that MyApplication opens, so it works only after MyApplication.onCreate.
 */
public class DaoManager {

    private static DaoManager instance;

    public static synchronized DaoManager getInstance() {
        if (instance == null) {
            instance = new DaoManager();
        }
        return instance;
    }

    private BLEDataDao getBleDataDao() {
        return MyApplication.getInstance().getDaoSession().getBLEDataDao();
    }

    /**
     * Called on the GATT binder thread for every stored frame.
     */
    public void insertBleData(BLEData bleData) {
        getBleDataDao().insert(bleData);
    }

    public List<BLEData> searchAllBleData() {
        return getBleDataDao().loadAll();
    }

    public void deleteBleData(List<BLEData> bleDatas) {
        getBleDataDao().deleteInTx(bleDatas);
    }
}
