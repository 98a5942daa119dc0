/*
 * Represents one payment option, either parsed from JSON or built locally. The constructor copies
 * type into source and sets an empty icon list, recommend false and fold 0.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodItem  {

  @SerializedName("title")
  public String title;
  @SerializedName("amount")
  public long amount;
  @SerializedName("subTitle")
  public String subTitle;
  @SerializedName("subTitleDeposit")
  public String subDepositTitle;
  @SerializedName("subTitleRecharge")
  public String subtitleRecharge;
  @SerializedName("icons")
  public List<String> icons;
  @SerializedName("isRecommend")
  public boolean isRecommend;
  @SerializedName("paySource")
  public int type;
  /**
   * Set equal to type by the constructor.
   */
  public int source;
  @SerializedName("fold")
  private int fold;
  /**
   * Set only through the constructor.
   */
  public int replaceHolder;

  /**
   * fold is private and read only here; any value other than 1 counts as unfolded.
   */
  public boolean isFold() {
    return fold == 1;
  }

  public PaymentMethodItem(String title, int type, int replaceHolder) {
    this.type = type;
    this.source = type;
    this.fold = 0;
    this.title = title;
    this.subDepositTitle = null;
    this.icons  = new ArrayList<>();
    this.isRecommend = false;
    this.replaceHolder = replaceHolder;
  }
}
