/*
 * Plain holder for the logged-in user's profile and balances, filled elsewhere and read through
 * BaseApplication.getUserInfo(). The screens shown here read userId, username and investor.
 */
package com.rensafen.zhonghengbao.model;

/**
 * 登录用户的信息
 */
public class UserInfoModel {
    public String userId;
    public String token;
    public String mobile;
    public String username;
    public String name;
    public String headImg;
    public String thirdAccount;
    public String thirdStatus;
    public String score;
    public String memberType;
    public boolean isNewUser;
    public boolean isNewSys;
    public double useableMoney;
    public double haveIncome;
    public double waitInMoney;
    public int investTimes;
    public boolean isDeal;
    public double allMoney;
    public boolean isAuto;
    public int rank;
    public double expGold;
    /**
     * Shown by the invite screen as the number of people invited.
     */
    public int investor;
}
