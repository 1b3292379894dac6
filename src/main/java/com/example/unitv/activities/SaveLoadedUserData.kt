package com.example.unitv.activities

import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.example.unitv.utils.AppStorage
import com.example.unitv.utils.CacheManager
import com.example.unitv.weather.RefreshGate

/**
 * Salva os dados carregados do servidor no cache e em `AppStorage`,
 * marcando os estágios "NETWORK" (antes) e "CACHE" (depois) no `RefreshGate`.
 *
 * @param activity  tela usada como contexto.
 * @param userInfo  dados do usuário.
 * @param liveCategories categorias ao-vivo.
 * @param liveStreams    canais ao-vivo.
 * @param vodCategories  categorias de VOD.
 * @param vodStreams     streams de VOD.
 * @param seriesCategories categorias de séries.
 * @param series         séries.
 */
internal fun saveLoadedUserData(
    activity: MainActivity,
    userInfo: UserInfo,
    liveCategories: List<LiveCategory>,
    liveStreams: List<LiveStream>,
    vodCategories: List<VodCategory>,
    vodStreams: List<VodStream>,
    seriesCategories: List<SeriesCategory>,
    series: List<Series>
) {
    // "NETWORK" is marked before any write, and "CACHE" only after every write below.
    RefreshGate.stage(activity, "NETWORK")

    // Grava tudo no cache persistente
    CacheManager.saveUserInfo(activity, userInfo)
    // If any save throws, the rest are skipped, AppStorage keeps its old values and "CACHE" is
    // never staged.
    CacheManager.saveCategories(activity, liveCategories)
    CacheManager.saveStreams(activity, liveStreams)
    CacheManager.saveVodCategories(activity, vodCategories)
    CacheManager.saveVodStreams(activity, vodStreams)
    CacheManager.saveSeriesCategories(activity, seriesCategories)
    CacheManager.saveSeries(activity, series)
    
    // Espelha os mesmos dados em memória
    AppStorage.userInfo = userInfo
    // The in-memory copy is set only after the persistent cache writes have all returned.
    AppStorage.categorias = liveCategories
    AppStorage.canais = liveStreams
    AppStorage.vodCategories = vodCategories
    AppStorage.vodStreams = vodStreams
    AppStorage.seriesCategories = seriesCategories
    AppStorage.series = series
    
    RefreshGate.stage(activity, "CACHE")
}
