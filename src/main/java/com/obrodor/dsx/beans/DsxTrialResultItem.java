package com.obrodor.dsx.beans;

public class DsxTrialResultItem {

    public int match_value;//匹配度
    public String delivery_id;// 申请记录id
    /**
     * The score and rank fields here repeat those in competitive; nothing keeps the two copies in
     * step.
     */
    public int competitive_score;//给出的竞争力分数  低于50分0级60-70 1级 70-75 2级 75-80 3级 80-85 4级 85-90 5级 90-95 6级 高于95 7级
    public String company;// 公司名字
    public String department;// 所在部门
    public String function;// 职位名字。
    public DsxTrialCompetitive competitive;
    /**
     * An unset value stays 0, which reads as not yet visited.
     */
    public int is_refresh;// 是否被访问过,0 未被访问    1 已被访问
    public int competitiveness_rank_percent;//竞争能力在行业中的等级,0-1 之间  10表示 大于0.1
    public int competitiveness_rank_float;// 竞争力等级

}
