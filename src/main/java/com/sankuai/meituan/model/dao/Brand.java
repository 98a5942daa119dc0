/*
 * Plain entity for one brand row; its primitive fields map to NOT NULL columns in BrandDao.
 */
package com.sankuai.meituan.model.dao;

/**
 * Entity mapped to table brand.
 */
public class Brand {

    private Long brandId;
    private String brandName;
    private String brandLogo;
    private String brandStory;
    private int poiCounts;
    private float avgScore;
    private int markNumbers;
    private String featureMenus;

}
