package com.fenmebex.kyy.Ble;

/**
 * Device modes; BleCommandUtil.getMode maps codes 0 to 3 onto these.
 */
public  enum BleCommandMode {
    ContinuousWaveMode,//连续波形
    DiscontinuousWaveMode,//非连续波
    FrequencyWaveMode,//频谱图
    LoopMode,//循环模式
}
