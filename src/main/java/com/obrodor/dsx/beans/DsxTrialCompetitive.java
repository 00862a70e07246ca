package com.obrodor.dsx.beans;

public class DsxTrialCompetitive {
    public int competitive_score;//给出的竞争力分数  低于50分0级60-70 1级 70-75 2级 75-80 3级 80-85 4级 85-90 5级 90-95 6级 高于95 7级
    public int competitiveness_rank_float;// 竞争力等级
    /**
     * Held as an int, so the 0–1 range is scaled; per the note, 10 means above 0.1.
     */
    public int competitiveness_rank_percent;//竞争能力在行业中的等级,0-1 之间  10表示 大于0.1
}
