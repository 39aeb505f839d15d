package lib.admob

/** An ad unit id paired with its floor eCPM (AdMobID.listIdWithFloorEcpm). */
class IdWithFloorEcpmModel {
    var idAds: String = ""
    var floorEcpm: Double = 0.0
}
