/*
 * Scores fishing conditions and draws a synthetic day-long tide curve from four enum choices held
 * in TideWindowInput. evaluate turns each choice into fixed points, adds bonuses for certain pairs
 * of choices, clamps the total, and then picks texts and IDs through ordered when branches.
 * generate24hWave runs the same inputs through a sine-plus-cosine height model sampled every half
 * hour, and finds the extremes, a morning and an evening window, and the height at the current
 * hour. Nothing is stored between calls. Only currentHourOfDay, the default for generate24hWave's
 * current hour, reads the clock.
 */
package com.example.androidemptyproject.data.engine

import java.util.Calendar
import java.util.Locale
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

object TideWindowEngine {

    /**
     * Adds four per-factor scores and a bonus. For example, the default input scores 34 + 24 + 26
     * + 14 = 98, and the moderate-tide, rising-pressure bonus of 4 makes it 102.
     */
    fun evaluate(input: TideWindowInput): TideWindowResult {
        val tideScore = when (input.tidePhase) {
            TidePhase.SPRING -> 30
            TidePhase.MODERATE -> 34
            TidePhase.NEAP -> 24
            TidePhase.SLACK -> 17
        }
        val windScore = when (input.windLevel) {
            WindLevel.BREEZE -> 24
            WindLevel.MODERATE -> 21
            WindLevel.STRONG -> 8
        }
        val pressureScore = when (input.pressureTrend) {
            PressureTrend.RISING -> 26
            PressureTrend.STEADY -> 22
            PressureTrend.FALLING -> 11
        }
        val zoneScore = when (input.waterZone) {
            WaterZone.REEF -> 15
            WaterZone.ESTUARY -> 16
            WaterZone.SHALLOW -> 14
            WaterZone.STILL -> 13
        }

        var bonus = 0
        // Strong wind costs 8 points only on reef or shallow water. Estuary and still water are
        // spared.
        if (input.windLevel == WindLevel.STRONG && input.waterZone in listOf(WaterZone.REEF, WaterZone.SHALLOW)) {
            bonus -= 8
        }
        if (input.tidePhase == TidePhase.MODERATE && input.pressureTrend == PressureTrend.RISING) {
            bonus += 4
        }
        if (input.tidePhase == TidePhase.SLACK && input.pressureTrend == PressureTrend.FALLING) {
            bonus -= 5
        }
        if (input.waterZone == WaterZone.STILL && input.windLevel == WindLevel.MODERATE) {
            bonus += 3
        }

        // The upper clamp does real work, because the default input reaches 102 and is cut to 98.
        val score = (tideScore + windScore + pressureScore + zoneScore + bonus).coerceIn(12, 98)
        // These thresholds are repeated in the summary branch below. Changing one set without the
        // other would pair a grade with a mismatched summary.
        val grade = when {
            score >= 80 -> "黄金窗口"
            score >= 62 -> "适宜出钓"
            score >= 44 -> "谨慎试口"
            else -> "休整备饵"
        }

        val period = when (input.tidePhase) {
            TidePhase.SPRING -> "涨潮七分至平潮前 1.5 小时"
            TidePhase.MODERATE -> "涨潮中段 · 早晚各 2 小时窗口"
            TidePhase.NEAP -> "清晨或傍晚微流转折期"
            TidePhase.SLACK -> "起流前半小时至微涨初段"
        }
        // Each zone picks between two depth texts. The deciding factor differs by zone: tide phase
        // for reef, wind for estuary, and pressure for shallow and still water.
        val depth = when (input.waterZone) {
            WaterZone.REEF -> if (input.tidePhase == TidePhase.SPRING) "2.5 ~ 4.0 米礁脊背流侧" else "2.0 ~ 3.2 米矶底阶梯"
            WaterZone.ESTUARY -> if (input.windLevel == WindLevel.STRONG) "2.2 ~ 3.5 米闸口内湾缓流" else "1.5 ~ 2.8 米咸淡交汇坎"
            WaterZone.SHALLOW -> if (input.pressureTrend == PressureTrend.FALLING) "1.8 ~ 2.6 米浅坎外沿" else "1.0 ~ 1.8 米亮水草边"
            WaterZone.STILL -> if (input.pressureTrend == PressureTrend.FALLING) "2.2 ~ 3.0 米深浅交界" else "1.2 ~ 2.0 米半水至底"
        }
        // Branches are tested in order and the first match wins. Strong wind on a reef must come
        // before plain strong wind and plain reef to get its own tip.
        val tip = when {
            input.windLevel == WindLevel.STRONG && input.waterZone == WaterZone.REEF ->
                "风浪较大，优先退守背风内湾或高台稳位，严禁站立湿滑低礁，改用跑铅压底。"
            input.windLevel == WindLevel.STRONG ->
                "顶风抛投易走漂，改选背风岸段或顺风斜抛，缩短子线并加大吃铅量。"
            input.waterZone == WaterZone.REEF ->
                "选潮水回流涡旋边缘站位，观察浪线再下脚，防滑鞋与救生绳不可省。"
            input.waterZone == WaterZone.ESTUARY ->
                "紧贴回水湾或桥墩下游缓坡下竿，避开主航道急流中心。"
            input.waterZone == WaterZone.STILL ->
                "优先找下风口溶氧区与草洞亮水，保持安静，少量勤补窝。"
            else -> "浅滩轻步入位，避免踩踏近岸碎石惊鱼，先近后远试探坎位。"
        }
        val summary = when {
            score >= 80 -> "${input.tidePhase.label}配合${input.pressureTrend.label}，溶氧与水流节奏俱佳，适合主攻${input.waterZone.label}窗口。"
            score >= 62 -> "${input.waterZone.label}整体可钓，注意根据${input.windLevel.label}微调浮漂吃铅与饵料比重。"
            score >= 44 -> "${input.pressureTrend.label}与${input.windLevel.label}叠加导致鱼口偏谨慎，宜减饵号、守深水坎边。"
            else -> "当前工况波动较大，建议优先检查安全与线组，或先在室内配比备饵复盘。"
        }
        // Precedence runs wind, zone, pressure, then tide. Strong wind on a reef yields
        // "jingyan-07", not "rumen-01".
        val articleId = when {
            input.windLevel == WindLevel.STRONG -> "jingyan-07"
            input.waterZone == WaterZone.REEF -> "rumen-01"
            input.waterZone == WaterZone.ESTUARY -> "mingren-01"
            input.pressureTrend == PressureTrend.FALLING -> "jiqiao-05"
            input.tidePhase == TidePhase.SPRING -> "daquan-01"
            else -> "jiqiao-04"
        }
        // Strong wind or any estuary takes "p11" before the zone and pressure checks are reached.
        val presetId = when {
            input.windLevel == WindLevel.STRONG || input.waterZone == WaterZone.ESTUARY -> "p11"
            input.waterZone == WaterZone.REEF -> "p03"
            input.pressureTrend == PressureTrend.FALLING -> "p13"
            input.waterZone == WaterZone.STILL -> "p07"
            else -> "p01"
        }

        return TideWindowResult(
            score = score,
            grade = grade,
            bestPeriod = period,
            recommendedDepth = depth,
            positionTip = tip,
            summary = summary,
            recommendedArticleId = articleId,
            recommendedPresetId = presetId
        )
    }

    /**
     * Returns the local time as a fractional hour, so 14:45 becomes 14.75. Seconds are dropped.
     */
    fun currentHourOfDay(): Float {
        val cal = Calendar.getInstance()
        return cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60f
    }

    /**
     * Rounds to whole minutes after clamping to 0–24. An input of 7.999 gives 480 minutes, shown
     * as "08:00", and 24 gives "24:00" rather than wrapping to "00:00".
     */
    fun formatHourLabel(hour: Float): String {
        val clamped = hour.coerceIn(0f, 24f)
        val minutes = (clamped * 60f).roundToInt().coerceIn(0, 24 * 60)
        val h = minutes / 60
        val m = minutes % 60
        return String.format(Locale.US, "%02d:%02d", h, m)
    }

    fun generate24hWave(
        input: TideWindowInput,
        currentHour: Float = currentHourOfDay()
    ): TideWaveProfile {
        // The pair is the mean level and the swing in metres. Spring tides swing widest and slack
        // tides least.
        val (baseLevel, amplitude) = when (input.tidePhase) {
            TidePhase.SPRING -> 2.35 to 1.45
            TidePhase.MODERATE -> 2.15 to 1.05
            TidePhase.NEAP -> 1.95 to 0.65
            TidePhase.SLACK -> 1.85 to 0.35
        }
        // Shifts the curve later by this many hours, which moves the peaks for each zone.
        val zoneShift = when (input.waterZone) {
            WaterZone.ESTUARY -> 1.3
            WaterZone.REEF -> 0.6
            WaterZone.SHALLOW -> 0.0
            WaterZone.STILL -> 2.1
        }
        // Still water keeps only 30% of the swing.
        val zoneAmp = when (input.waterZone) {
            WaterZone.STILL -> 0.30
            else -> 1.0
        }
        val pressureAdj = when (input.pressureTrend) {
            PressureTrend.RISING -> -0.06
            PressureTrend.STEADY -> 0.0
            PressureTrend.FALLING -> 0.14
        }
        val windAdj = when (input.windLevel) {
            WindLevel.BREEZE -> 0.0
            WindLevel.MODERATE -> 0.04
            WindLevel.STRONG -> 0.12
        }
        // Falling pressure and stronger wind lift the whole curve, while rising pressure lowers it
        // slightly.
        val levelAdj = pressureAdj + windAdj

        // Semi-diurnal main wave plus a weaker diurnal component, rounded to centimetres
        fun heightAt(hour: Float): Float {
            val tShift = hour - zoneShift
            // The main wave has a 12.42 h period and the weaker wave twice that. The weights 0.82
            // and 0.18 sum to 1, so the swing never exceeds amplitude × zoneAmp. For example,
            // shallow water at hour 3.105 has sin(π/2) = 1, so major = 0.82.
            val major = sin(tShift * 2.0 * Math.PI / 12.42) * 0.82
            val minor = cos((tShift - 1.4) * 2.0 * Math.PI / 24.84) * 0.18
            val h = amplitude * (major + minor) * zoneAmp + baseLevel + levelAdj
            // Clamps to 0.30–4.60 m, then rounds to centimetres. A raw height of 2.3456 becomes
            // 234.56, rounds to 235 and returns 2.35.
            return (h.coerceIn(0.30, 4.60) * 100).roundToInt() / 100f
        }

        // Index 0..48 in half-hour steps gives 49 samples, from hour 0 to hour 24 inclusive.
        val points = (0..48).map { index ->
            val hour = index * 0.5f
            TideCurvePoint(hour = hour, heightMeters = heightAt(hour))
        }

        // The list is never empty, so the fallback is not reached. On ties, the earliest hour
        // wins.
        val highPoint = points.maxByOrNull { it.heightMeters } ?: points.first()
        val lowPoint = points.minByOrNull { it.heightMeters } ?: points.first()

        // The morning peak is searched in 1.5–11.5 h and the evening peak in 13–22.5 h. The 6.0
        // and 18.5 defaults apply only if a filter finds no points.
        val morningHighHour = points
            .filter { it.hour in 1.5f..11.5f }
            .maxByOrNull { it.heightMeters }
            ?.hour ?: 6.0f
        val eveningHighHour = points
            .filter { it.hour in 13.0f..22.5f }
            .maxByOrNull { it.heightMeters }
            ?.hour ?: 18.5f

        // Hours the window opens before each peak (lead) and stays open after it (lag).
        val (lead, lag) = when (input.tidePhase) {
            TidePhase.SPRING -> 2.3f to 0.4f
            TidePhase.MODERATE -> 2.2f to 0.6f
            TidePhase.NEAP -> 1.6f to 1.0f
            TidePhase.SLACK -> 1.3f to 1.2f
        }
        fun windowFor(peakHour: Float): TideWindowRange {
            // The morning window starts within 0.5–10 h and lasts at least 1.5 h, capped at 11.8
            // h. A spring peak at 3.0 gives 0.7–3.4.
            val start = (peakHour - lead).coerceIn(0.5f, 10.0f)
            val end = (peakHour + lag).coerceIn(start + 1.5f, 11.8f)
            return TideWindowRange(start, end, "")
        }
        val morningWindow = windowFor(morningHighHour)
        // The evening window starts at least 1 h after the morning window ends, so the two never
        // overlap. The floor is at most 12.8 h, so the 21.5 h cap always holds.
        val eveningStart = (eveningHighHour - lead).coerceIn(morningWindow.endHour + 1.0f, 21.5f)
        val eveningEnd = (eveningHighHour + lag).coerceIn(eveningStart + 1.5f, 23.5f)
        val eveningWindow = TideWindowRange(eveningStart, eveningEnd, "")
        // Labels are added by copy because windowFor builds ranges with an empty label.
        val goldenWindows = listOf(
            morningWindow.copy(label = "早潮黄金窗"),
            eveningWindow.copy(label = "晚潮黄金窗")
        )

        // The current height comes from heightAt directly, so times between half-hour samples
        // still get an exact model value.
        val clampedHour = currentHour.coerceIn(0f, 24f)
        return TideWaveProfile(
            points = points,
            goldenWindows = goldenWindows,
            highTideHour = highPoint.hour,
            highTideMeters = highPoint.heightMeters,
            lowTideHour = lowPoint.hour,
            lowTideMeters = lowPoint.heightMeters,
            currentHour = clampedHour,
            currentHeightMeters = heightAt(clampedHour)
        )
    }

    /**
     * Each label is inserted into the summary sentences built by evaluate.
     */
    enum class TidePhase(val label: String) {
        SPRING("大潮"),
        MODERATE("中潮"),
        NEAP("小潮"),
        SLACK("平潮")
    }

    enum class WindLevel(val label: String) {
        BREEZE("微风"),
        MODERATE("3-4级"),
        STRONG("5级+")
    }

    enum class PressureTrend(val label: String) {
        RISING("升压"),
        STEADY("稳压"),
        FALLING("降压")
    }

    enum class WaterZone(val label: String) {
        SHALLOW("浅滩"),
        REEF("矶石"),
        ESTUARY("河口"),
        STILL("静水")
    }

    /**
     * The defaults describe a moderate tide, light breeze, rising pressure and shallow water.
     */
    data class TideWindowInput(
        val tidePhase: TidePhase = TidePhase.MODERATE,
        val windLevel: WindLevel = WindLevel.BREEZE,
        val pressureTrend: PressureTrend = PressureTrend.RISING,
        val waterZone: WaterZone = WaterZone.SHALLOW
    )

    data class TideWindowResult(
        val score: Int,
        val grade: String,
        val bestPeriod: String,
        val recommendedDepth: String,
        val positionTip: String,
        val summary: String,
        val recommendedArticleId: String,
        val recommendedPresetId: String
    )

    data class TideCurvePoint(
        val hour: Float,
        val heightMeters: Float
    )

    /**
     * Holds hours of the day as fractions, with startHour before endHour as generate24hWave builds
     * it.
     */
    data class TideWindowRange(
        val startHour: Float,
        val endHour: Float,
        val label: String
    )

    /**
     * The high and low tide values come from the 49 samples, while currentHeightMeters comes from
     * the model directly.
     */
    data class TideWaveProfile(
        val points: List<TideCurvePoint>,
        val goldenWindows: List<TideWindowRange>,
        val highTideHour: Float,
        val highTideMeters: Float,
        val lowTideHour: Float,
        val lowTideMeters: Float,
        val currentHour: Float,
        val currentHeightMeters: Float
    )
}
