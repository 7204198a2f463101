/*
 * Decodes checksummed reply packets received over BLE into short status strings, maps integer
 * codes to BleCommandMode, and formats bytes as hex text. ResolveBackCmd first checks the trailing
 * checksum with Checksum, then picks a result from the byte at index 2 and the packet length.
 * CalcChecksum builds the same trailing byte that Checksum expects.
 */
package com.fenmebex.kyy.Ble;

import android.util.Log;

public  class  BleCommandUtil {
     /**
      * Codes 0 to 3 map in order; any other value, negative included, falls back to LoopMode.
      */
     public static BleCommandMode getMode(int m){
        switch (m){
            case 0:
                return BleCommandMode.ContinuousWaveMode;//连续波形
            case 1:
                return BleCommandMode.DiscontinuousWaveMode;//非连续波
            case 2:
                return BleCommandMode.FrequencyWaveMode;//频谱图
            case 3:
                return BleCommandMode.LoopMode;//循环模式
            default:
                return BleCommandMode.LoopMode;//循环模式
        }
    }
    /**
     * Returns an empty string for null input, packets shorter than 3 bytes, a bad checksum, or any
     * layout not matched below.
     */
    public static String ResolveBackCmd(byte[] bytes){
         String backStr = "";
        if (bytes == null || bytes.length < 3 || !Checksum(bytes)) {
            return backStr;
        }
        if(bytes[2]==(byte) 0xA0){
            return "TUNNELSTATE";
        }
        // Bytes 3 to 6 are joined as signed decimals, so 0xC8 prints as -56; any non-zero byte 7
        // marks the state as started.
        if(bytes[2]==(byte) 0X00 && bytes.length >= 8){
            String state = "暂停";
            if(bytes[7]!=0){
                state ="启动";
            }
            backStr =bytes[3]+","+bytes[4]+","+bytes[5]+","+bytes[6]+","+state;
            return backStr;
        }
        // If neither word matches, control falls through to the length checks below.
        if(bytes[2]==(byte) 0x55) {
            Log.i("BleManagerstepmsg","1-4");
            // "PASS"
            if(bytes.length>=7&&bytes[3]==0x50&&bytes[4]==0x41&&bytes[5]==0x53&&bytes[6]==0x53){
                return "OK";
            }
            // "REFUSE"
            if(bytes.length>=9&&bytes[3]==0x52&&bytes[4]==0x45&&bytes[5]==0x46&&bytes[6]==0x55&&bytes[7]==0x53&&bytes[8]==0x45){
                return "ER";
            }
        }
        // The length checks run for any value at index 2 not already handled above.
        if(bytes.length==8){
            if(bytes[3]==0x50&&bytes[4]==0x41&&bytes[5]==0x53&&bytes[6]==0x53){
                backStr ="OK";
            }else if(bytes.length>=9&&bytes[3]==0x52&&bytes[4]==0x45&&bytes[5]==0x46&&bytes[6]==0x55&&bytes[7]==0x53&&bytes[8]==0x45){
                backStr ="ER";
            }
        }else if(bytes.length==9){
            String state = "暂停";
            if(bytes[7]!=0){
                state ="启动";
            }
            backStr =bytes[3]+","+bytes[4]+","+bytes[5]+","+bytes[6]+","+state;
        }
        return backStr;
    }
    /**
     * Copies the data and appends the low byte of its sum, e.g. {0x01,0x02} becomes
     * {0x01,0x02,0x03}.
     */
    private  static  byte[] CalcChecksum(final  byte[] data)
    {
        byte[] res = new byte[data.length + 1];
        int i, sum = 0;
        for (i = 0; i <data.length; i++) {
            res[i] = data[i];
            sum += res[i];
        }
        res[data.length] = (byte)(sum % 256);

        return res;
    }

    /**
     * The byte sum wraps modulo 256 on overflow; e.g. {0x01,0x02,0x03} passes because 1+2 equals
     * the last byte. Callers must pass at least one byte, or the last-index read throws.
     */
    private static  boolean Checksum(final  byte[] msg) {
        byte sum = 0;
        for (int i = 0; i < msg.length - 1; i++)
            sum += msg[i];
        sum %= 256;
        return (msg[msg.length - 1] == sum);
    }
    public static String BytesToHexString(byte[] bytes){
        String hex = "";
        if(bytes!=null&&bytes.length>0){
            for (int i =0; i<bytes.length; i++){
                // Masking stops negative bytes from sign-extending, so 0xFF gives "ff" rather than
                // "ffffffff".
                int v = bytes[i]& 0xFF;
                String hexString =Integer.toHexString(v);
                // Pads single digits, so {0x0A,(byte)0xFF} gives "0aff".
                if (hexString.length()<2){
                    hex += "0";
                }
                hex += hexString;
            }
            Log.d("BytesToHexString","stringBuilder="+hex);
            return  hex;
        }else{
            return null;
        }
    }

}
