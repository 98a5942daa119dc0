/*
 * Holds one greenDAO DaoConfig and one DAO instance per table of the schema, for the same 29
 * tables and in the same order that DaoMaster lists them. Configs carry each table's metadata,
 * while the DAO fields are the objects that read and write entities.
 */
package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.DaoConfig;

/**
 * Holds the DAO configurations and DAO instances of the schema.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO below. A DAO built from its config uses that table's name and columns, so
     * the two lists must stay paired when a table is added or removed.
     */
    private DaoConfig dealFiltersDaoConfig;
    private DaoConfig brandDaoConfig;
    private DaoConfig poiDaoConfig;
    private DaoConfig poiRequestDaoConfig;
    private DaoConfig poiAlbumsDaoConfig;
    private DaoConfig dealAlbumRequestDaoConfig;
    private DaoConfig dealAlbumDaoConfig;
    private DaoConfig dealDaoConfig;
    private DaoConfig dealRequestDaoConfig;
    private DaoConfig dealPitchHtmlDaoConfig;
    private DaoConfig categoriesDaoConfig;
    private DaoConfig cityDaoConfig;
    private DaoConfig poiCommentStateDaoConfig;
    private DaoConfig dealCommentStateDaoConfig;
    private DaoConfig poiFavoriteDaoConfig;
    private DaoConfig orderDaoConfig;
    private DaoConfig orderRequestIdsDaoConfig;
    private DaoConfig lotteryDaoConfig;
    private DaoConfig lotteryRequestIdsDaoConfig;
    private DaoConfig subwayDaoConfig;
    private DaoConfig filterCountDaoConfig;
    private DaoConfig splashImageDaoConfig;
    private DaoConfig expressDaoConfig;
    private DaoConfig topicsDaoConfig;
    private DaoConfig dailyRecommendDaoConfig;
    private DaoConfig messageDaoConfig;
    private DaoConfig baseBlobDaoConfig;
    private DaoConfig balanceDaoConfig;
    private DaoConfig businessDaoConfig;

    /**
     * DAO fields follow the config list order; adding a table here also needs its createTable and
     * dropTable calls in DaoMaster.
     */
    private DealFiltersDao dealFiltersDao;
    private BrandDao brandDao;
    private PoiDao poiDao;
    private PoiRequestDao poiRequestDao;
    private PoiAlbumsDao poiAlbumsDao;
    private DealAlbumRequestDao dealAlbumRequestDao;
    private DealAlbumDao dealAlbumDao;
    private DealDao dealDao;
    private DealRequestDao dealRequestDao;
    private DealPitchHtmlDao dealPitchHtmlDao;
    private CategoriesDao categoriesDao;
    private CityDao cityDao;
    private PoiCommentStateDao poiCommentStateDao;
    private DealCommentStateDao dealCommentStateDao;
    private PoiFavoriteDao poiFavoriteDao;
    private OrderDao orderDao;
    private OrderRequestIdsDao orderRequestIdsDao;
    private LotteryDao lotteryDao;
    private LotteryRequestIdsDao lotteryRequestIdsDao;
    private SubwayDao subwayDao;
    private FilterCountDao filterCountDao;
    private SplashImageDao splashImageDao;
    private ExpressDao expressDao;
    private TopicsDao topicsDao;
    private DailyRecommendDao dailyRecommendDao;
    private MessageDao messageDao;
    private BaseBlobDao baseBlobDao;
    private BalanceDao balanceDao;
    /**
     * BusinessDao uses a Long key type, while BalanceDao's key type is Void, so lookups by key
     * apply only to the former.
     */
    private BusinessDao businessDao;
}
