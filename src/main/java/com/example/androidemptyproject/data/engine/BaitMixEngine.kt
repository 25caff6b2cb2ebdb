/*
 * Turns a hand-entered bait recipe (fish, temperature band, flow, base grams, two additive
 * percentages and a water ratio) into amounts, a rest time, two scores, a label, mixing text and a
 * quadrant. calculate clamps every numeric input first, then derives amounts, rest time,
 * atomization score, hook score, label and advice in that order, each step reading the clamped
 * values; the label step also reads the two finished scores. presetInputFor supplies a starting
 * input per fish, and quadrantOf maps a result's two scores onto a unit grid and picks one of four
 * regions. The object holds no mutable state, so calls need no particular order.
 */
package com.example.androidemptyproject.data.engine

import java.util.Locale
import kotlin.math.roundToInt

/**
 * 饵料势能配比计算引擎 · 无任何 Android / Compose 依赖，可在本地 JVM 单元测试中直接调用。
 *
 * 设计原则
 *  - 纯函数：仅依赖 [BaitMixInput]，相同输入永远返回相同结果（幂等）。
 *  - 稳健：所有入参均会先做安全校验与夹紧（coerceIn），杜绝异常值导致崩溃或除零错误。
 *  - 四象限归类仅按二分轴区分，分数由 [calculate] 统一产出。
 *
 * 说明：本引擎不读取真实仪器或传感器数据；表单温度/流速选项只是手工环境标签，
 * 不能被理解为实测水温或流速。它只把这些粗略标签换算成饵料体积、雾化/抓饵势能参考值与调和建议。
 *
 * 换算公式（各乘积项分别四舍五入为整数）：
 *  - 雾化势能 = clamp( 38 + 1.15×状态粉% + 45×(水米比−0.65) − 0.55×拉丝粉% + 温度修正 + 流速修正, 10, 98 )
 *  - 抓饵持钩 = clamp( 42 + 1.8×拉丝粉% − 0.35×状态粉% + 流速修正 + 水米比修正, 12, 98 )
 *  - 总干饵 = 主饵 + 状态粉 + 拉丝粉；总湿饵 = 总干饵 + 清水（mL≈克，示意换算）
 */
object BaitMixEngine {

    // ==================== 枚举 ====================

    /** 目标鱼种 */
    enum class TargetFish(val label: String) {
        CRUCIAN("鲫鱼"),
        CARP("鲤鱼"),
        GRASS("草鱼"),
        SEABREAM("海鲷"),
        TOPFIN("翘嘴")
    }

    /** 水温区间 */
    enum class WaterTempBand(val label: String) {
        COLD("<12℃"),
        MILD("12~22℃"),
        WARM(">22℃")
    }

    /** 流速 */
    enum class FlowSpeed(val label: String) {
        STILL("静水"),
        SLOW("缓流"),
        FAST("急流")
    }

    // ==================== 数据模型 ====================

    /** 计算引擎输入 */
    data class BaitMixInput(
        val targetFish: TargetFish = TargetFish.CRUCIAN,
        val waterTemp: WaterTempBand = WaterTempBand.MILD,
        val flowSpeed: FlowSpeed = FlowSpeed.STILL,
        /** 主饵克重（克） */
        val baseGrams: Int = 200,
        /** 状态粉占比 %（相对于主饵克重） */
        val conditionerPct: Int = 15,
        /** 拉丝粉占比 %（相对于主饵克重） */
        val glutenPct: Int = 12,
        /** 水米比（倍率，水 = 总干饵 × 此倍率） */
        val waterRatio: Double = 0.9
    )

    /** 计算引擎输出 */
    data class BaitMixResult(
        val baseGrams: Double,
        val conditionerGrams: Double,
        val glutenGrams: Double,
        val totalDryGrams: Double,
        val waterMl: Double,
        val totalWetGrams: Double,
        val restMinutes: Int,
        val atomizationScore: Int,
        val hookRetentionScore: Int,
        val stateLabel: String,
        val waterRatioFormatted: String,
        val mixingAdvice: String
    )

    /** 四象限编号 */
    enum class BaitQuadrant(val id: String, val label: String, val hint: String) {
        HIGH_ATOM_LOOSE(
            id = "high_atom_loose",
            label = "高频抽窝雾化区",
            hint = "高雾化 · 松散易散落，适合抽窝聚鱼与打频率"
        ),
        BALANCED_COMBO(
            id = "balanced_combo",
            label = "综合搓拉平衡区",
            hint = "雾化与附钩兼顾，适合常规搓拉切换守钓"
        ),
        STICKY_BOTTOM(
            id = "sticky_bottom",
            label = "抗流守底粘饵区",
            hint = "高附钩 · 低雾化，耐水流冲刷守底大物"
        ),
        LIGHT_FINESSE(
            id = "light_finesse",
            label = "轻口轻比重区",
            hint = "低雾化 · 柔松适口，适合低温轻口与猾鱼试探"
        )
    }

    /** 四象限坐标与归类结果 */
    data class QuadrantCoordinate(
        val xHookRetention: Float,
        val yAtomization: Float,
        val quadrant: BaitQuadrant
    )

    // ==================== 运算边界 ====================
    /**
     * Bounds applied by calculate before any arithmetic; the two score ranges also keep
     * quadrantOf's axis values within 0.10–0.98 and 0.12–0.98.
     */
    private const val BASE_GRAMS_MIN = 50
    private const val BASE_GRAMS_MAX = 800
    private const val CONDITIONER_PCT_MIN = 0
    private const val CONDITIONER_PCT_MAX = 40
    private const val GLUTEN_PCT_MAX = 35
    private const val WATER_RATIO_MIN = 0.45
    private const val WATER_RATIO_MAX = 1.3
    private const val REST_MIN_LOWER = 2
    private const val REST_MIN_UPPER = 10
    private const val SCORE_MIN = 10
    private const val SCORE_MAX = 98
    private const val HOOK_SCORE_MIN = 12
    private const val HOOK_SCORE_MAX = 98

    // ==================== 公共 API ====================

    /** 按目标鱼种给出预置的 [BaitMixInput] */
    fun presetInputFor(fish: TargetFish): BaitMixInput = when (fish) {
        TargetFish.CRUCIAN -> BaitMixInput(
            targetFish = fish,
            waterTemp = WaterTempBand.MILD,
            flowSpeed = FlowSpeed.STILL,
            baseGrams = 180,
            conditionerPct = 15,
            glutenPct = 15,
            waterRatio = 0.90
        )

        // A water ratio of 0.72 sits exactly on the hook-score boundary: it is not below 0.72, so
        // this preset takes the middle water adjustment of +2 rather than +8.
        TargetFish.CARP -> BaitMixInput(
            targetFish = fish,
            waterTemp = WaterTempBand.MILD,
            flowSpeed = FlowSpeed.SLOW,
            baseGrams = 300,
            conditionerPct = 10,
            glutenPct = 8,
            waterRatio = 0.72
        )

        // With ratio 0.65 this preset gets the extra rest minute (ratio at most 0.65) and the +8
        // hook adjustment (below 0.72), and its water term in the atomization score is zero.
        TargetFish.GRASS -> BaitMixInput(
            targetFish = fish,
            waterTemp = WaterTempBand.WARM,
            flowSpeed = FlowSpeed.SLOW,
            baseGrams = 320,
            conditionerPct = 12,
            glutenPct = 6,
            waterRatio = 0.65
        )

        TargetFish.SEABREAM -> BaitMixInput(
            targetFish = fish,
            waterTemp = WaterTempBand.MILD,
            flowSpeed = FlowSpeed.FAST,
            baseGrams = 240,
            conditionerPct = 8,
            glutenPct = 18,
            waterRatio = 0.68
        )

        TargetFish.TOPFIN -> BaitMixInput(
            targetFish = fish,
            waterTemp = WaterTempBand.WARM,
            flowSpeed = FlowSpeed.SLOW,
            baseGrams = 160,
            conditionerPct = 28,
            glutenPct = 10,
            waterRatio = 1.00
        )
    }

    /**
     * 依据输入参数计算配比结果。幂等：仅依赖传入的 [raw]；
     * 超出安全范围的参数将被 coerceIn 夹紧，不会抛异常。
     */
    fun calculate(raw: BaitMixInput): BaitMixResult {
        // ---------- 1. 稳健性夹紧 ----------
        val base = raw.baseGrams.coerceIn(BASE_GRAMS_MIN, BASE_GRAMS_MAX)
        val condPct = raw.conditionerPct.coerceIn(CONDITIONER_PCT_MIN, CONDITIONER_PCT_MAX)
        // Gluten shares the conditioner's lower bound of 0 but has its own upper bound of 35.
        val glutPct = raw.glutenPct.coerceIn(CONDITIONER_PCT_MIN, GLUTEN_PCT_MAX)
        val ratio = raw.waterRatio.coerceIn(WATER_RATIO_MIN, WATER_RATIO_MAX)

        // ---------- 2. 饵料体积（示意换算：mL ≈ 克） ----------
        val conditionerG = round1(base * condPct / 100.0)
        // Each amount is rounded to one decimal before the next step uses it, so totals are built
        // from rounded parts. For the crucian preset, a 180 g base at 15% gives 27.0 g of each
        // additive, 234.0 g dry, 210.6 mL of water at 0.90 and 444.6 g wet.
        val glutenG = round1(base * glutPct / 100.0)
        val totalDryG = round1(base + conditionerG + glutenG)
        val waterMl = round1(totalDryG * ratio)
        val totalWetG = round1(totalDryG + waterMl)

        // ---------- 3. 醒饵参考 ----------
        var rest = when (raw.waterTemp) {
            WaterTempBand.COLD -> 6
            WaterTempBand.MILD -> 4
            WaterTempBand.WARM -> 3
        }
        // Adjustments stack on the temperature base. With the branches as they stand, rest ranges
        // from 2 (warm, high ratio) to 8 (cold, gluten ≥ 18, ratio ≤ 0.65), so the clamp below
        // leaves it unchanged.
        if (glutPct >= 18) rest += 1
        if (ratio <= 0.65) rest += 1
        if (ratio >= 1.05 && raw.waterTemp == WaterTempBand.WARM) rest -= 1
        val restMinutes = rest.coerceIn(REST_MIN_LOWER, REST_MIN_UPPER)

        // ---------- 4. 雾化势能 ----------
        val tempOnAtom = when (raw.waterTemp) {
            WaterTempBand.COLD -> -8
            WaterTempBand.MILD -> 0
            WaterTempBand.WARM -> 8
        }
        val flowOnAtom = when (raw.flowSpeed) {
            FlowSpeed.STILL -> 4
            FlowSpeed.SLOW -> 0
            FlowSpeed.FAST -> -10
        }
        // Each weighted term is rounded separately before summing, and the water term turns
        // negative below a ratio of 0.65 (0.45 gives −9). Crucian preset: 38 + 17 (17.25) + 11
        // (0.25×45 = 11.25) − 8 (8.25) + 0 mild + 4 still = 62. Extreme inputs reach −8 or 125,
        // which the clamp turns into 10 or 98.
        val atomRaw = 38 +
            (1.15 * condPct).roundToInt() +
            ((ratio - 0.65) * 45.0).roundToInt() -
            (0.55 * glutPct).roundToInt() +
            tempOnAtom +
            flowOnAtom
        val atomization = atomRaw.coerceIn(SCORE_MIN, SCORE_MAX)

        // ---------- 5. 抓饵持钩 ----------
        val flowOnHook = when (raw.flowSpeed) {
            FlowSpeed.STILL -> 6
            FlowSpeed.SLOW -> 0
            FlowSpeed.FAST -> -12
        }
        // Ratios of exactly 1.0 and exactly 0.72 both fall to the middle +2 case. Only ratios
        // above 1.0 lose 10, and only those below 0.72 gain 8.
        val ratioOnHook = when {
            ratio > 1.0 -> -10
            ratio < 0.72 -> 8
            else -> 2
        }
        // Crucian preset: 42 + 27 (15×1.8) − 5 (15×0.35 = 5.25) + 6 still + 2 middle ratio = 72.
        val hookRaw = 42 +
            (glutPct * 1.8).roundToInt() -
            (condPct * 0.35).roundToInt() +
            flowOnHook +
            ratioOnHook
        val hookRetention = hookRaw.coerceIn(HOOK_SCORE_MIN, HOOK_SCORE_MAX)

        // ---------- 6. 状态标签 ----------
        val stateLabel = when {
            // Branches are tested in order and the first match wins. A fast-flow mix with gluten
            // at least 14 and ratio at least 0.85 therefore gets this label even when its hook
            // score passes 60. The crucian preset (15%, 0.90) also stops here.
            glutPct >= 14 && ratio >= 0.85 -> "软黏拉饵型"
            raw.flowSpeed == FlowSpeed.FAST && hookRetention >= 60 -> "抗流持钩型"
            atomization >= 72 -> "轻散高雾化型"
            ratio <= 0.7 -> "偏硬守钓搓饵"
            else -> "通用拉搓兼顾"
        }

        // ---------- 7. 调和建议（无 Markdown 星号） ----------
        val flowAdvice = when (raw.flowSpeed) {
            FlowSpeed.STILL -> "静水宜少揉轻拢，保持外层细腻雾化"
            FlowSpeed.SLOW -> "缓流可轻压两下再抛，避免半水提前脱落"
            FlowSpeed.FAST -> "急流建议多顺揉 15 秒并搭配跑铅，确保饵团到底"
        }
        val fishAdvice = when (raw.targetFish) {
            TargetFish.CRUCIAN -> "针对鲫鱼轻口，团粒控制在黄豆大小"
            TargetFish.CARP -> "守鲤可微加谷物或酒米颗粒留底"
            TargetFish.GRASS -> "草鱼吃口偏猛，建议搓大团守中下层"
            TargetFish.SEABREAM -> "海鲷耐流咬钩干脆，醒饵后捏实挂双钩"
            TargetFish.TOPFIN -> "翘嘴追半水动态雾化，可勤抛打频率"
        }
        // Amounts are printed with toInt, which truncates toward zero, so 210.6 mL appears as
        // 210ml.
        val mixingAdvice = buildString {
            append("1. 先将主饵 ${base}g、状态粉 ${conditionerG.toInt()}g、拉丝粉 ${glutenG.toInt()}g 干拌均匀；\n")
            append("2. 一次性倒入 ${waterMl.toInt()}ml 清水快速五指画圈搅匀，静置醒饵 $restMinutes 分钟；\n")
            append("3. $flowAdvice；$fishAdvice。")
        }

        // Locale.US fixes the decimal point regardless of device locale, so a ratio of 0.9 is
        // written as 1:0.90.
        return BaitMixResult(
            baseGrams = base.toDouble(),
            conditionerGrams = conditionerG,
            glutenGrams = glutenG,
            totalDryGrams = totalDryG,
            waterMl = waterMl,
            totalWetGrams = totalWetG,
            restMinutes = restMinutes,
            atomizationScore = atomization,
            hookRetentionScore = hookRetention,
            stateLabel = stateLabel,
            waterRatioFormatted = "1:${String.format(Locale.US, "%.2f", ratio)}",
            mixingAdvice = mixingAdvice
        )
    }

    // ==================== 四象限归类 ====================

    /** 由雾化势能与附钩分构造坐标并归入四象限 */
    fun quadrantOf(result: BaitMixResult): QuadrantCoordinate {
        // Scores are divided by 100 to map them onto the unit square. The crucian preset lands at
        // x 0.72, y 0.62, which places it in BALANCED_COMBO.
        val x = (result.hookRetentionScore / 100f).coerceIn(0f, 1f)
        val y = (result.atomizationScore / 100f).coerceIn(0f, 1f)
        return QuadrantCoordinate(x, y, quadrantOfCoordinate(x, y))
    }

    /** 直接依据输入算出四象限归属 */
    fun quadrantOf(input: BaitMixInput): QuadrantCoordinate = quadrantOf(calculate(input))

    /**
     * A value of exactly 0.5 (a score of 50) counts as the high side on either axis. The final
     * branch is reached only by low hook retention combined with low atomization.
     */
    private fun quadrantOfCoordinate(xHookRetention: Float, yAtomization: Float): BaitQuadrant = when {
        xHookRetention < 0.5f && yAtomization >= 0.5f -> BaitQuadrant.HIGH_ATOM_LOOSE
        xHookRetention >= 0.5f && yAtomization >= 0.5f -> BaitQuadrant.BALANCED_COMBO
        xHookRetention >= 0.5f && yAtomization < 0.5f -> BaitQuadrant.STICKY_BOTTOM
        else -> BaitQuadrant.LIGHT_FINESSE
    }

    /**
     * Scales by ten, rounds to the nearest integer with halves going up, then scales back: 210.64
     * becomes 2106.4, then 2106, then 210.6.
     */
    private fun round1(value: Double): Double = (value * 10.0).roundToInt() / 10.0
}
