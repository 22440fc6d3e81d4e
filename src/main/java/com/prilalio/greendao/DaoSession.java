/*
 * Builds one database session that owns a DAO for each of five entity types. The constructor
 * copies each DAO's shared configuration from the passed map, gives each copy its own identity
 * scope of the requested type, creates the DAO over that copy and registers it under its entity
 * class. clear() empties those five identity scopes, and the getters return the DAOs made once in
 * the constructor.
 */
package com.prilalio.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configurations, each carrying the identity scope that clear()
     * empties.
     */
    private final DaoConfig stationDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig locationDaoConfig;
    private final DaoConfig blmOrderDaoConfig;
    private final DaoConfig airportDaoConfig;

    private final StationDao stationDao;
    private final MessageDao messageDao;
    private final LocationDao locationDao;
    private final BlmOrderDao blmOrderDao;
    private final AirportDao airportDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for each of the five DAO classes, or get returns null and
        // clone fails. Cloning puts the scope set up on the next line on this session's copy
        // rather than on the map's shared entry.
        stationDaoConfig = daoConfigMap.get(StationDao.class).clone();
        stationDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        locationDaoConfig = daoConfigMap.get(LocationDao.class).clone();
        locationDaoConfig.initIdentityScope(type);

        blmOrderDaoConfig = daoConfigMap.get(BlmOrderDao.class).clone();
        blmOrderDaoConfig.initIdentityScope(type);

        airportDaoConfig = daoConfigMap.get(AirportDao.class).clone();
        airportDaoConfig.initIdentityScope(type);

        // DAOs are built only after their configs have scopes, since each DAO is constructed over
        // its config.
        stationDao = new StationDao(stationDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        locationDao = new LocationDao(locationDaoConfig, this);
        blmOrderDao = new BlmOrderDao(blmOrderDaoConfig, this);
        airportDao = new AirportDao(airportDaoConfig, this);

        // Registering by entity class lets the base session's generic entity operations find the
        // matching DAO.
        registerDao(Station.class, stationDao);
        registerDao(Message.class, messageDao);
        registerDao(Location.class, locationDao);
        registerDao(BlmOrder.class, blmOrderDao);
        registerDao(Airport.class, airportDao);
    }
    
    /**
     * Drops cached entities from all five identity scopes; database rows are not affected.
     */
    public void clear() {
        stationDaoConfig.getIdentityScope().clear();
        messageDaoConfig.getIdentityScope().clear();
        locationDaoConfig.getIdentityScope().clear();
        blmOrderDaoConfig.getIdentityScope().clear();
        airportDaoConfig.getIdentityScope().clear();
    }

    public StationDao getStationDao() {
        return stationDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public LocationDao getLocationDao() {
        return locationDao;
    }

    public BlmOrderDao getBlmOrderDao() {
        return blmOrderDao;
    }

    public AirportDao getAirportDao() {
        return airportDao;
    }

}
