package coreevent

/**
 * The core event id of a report type (MahjongTowerPuzzleAdsUtil.ChangeToReportAdType) and an
 * event kind (1 should-show, 2 show, 3 click): four ids per type, e.g. a banner (0) show is "3".
 */
object CoreEventId {
    @JvmStatic
    fun of(reportType: Int, kind: Int): String = (reportType * 4 + kind + 1).toString()
}
