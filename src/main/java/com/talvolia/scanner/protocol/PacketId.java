package com.talvolia.scanner.protocol;

/**
 * Names the scanner protocol's opcodes and parameter values as int constants. Interface fields are
 * implicitly public static final, and Packet implements this interface to use them unqualified.
 * Several names share a value, so a comparison against one name also matches the others.
 */
public interface PacketId {
    /**
     * 0x01 is also SERVER_BARCODE_UPCA_REQUEST and 0x00 is also NONE, so these values cannot be
     * told apart by value alone.
     */
    final int SERVER_ENABLE_REQUEST          = 0x01;   //开启解码器请求
    final int SERVER_DISABLE_REQUEST         = 0x00;   //关闭解码器请求
    final int SERVER_BARCODE_UPCA_REQUEST            = 0x01;   //设置码制为UPC-A
    final int SERVER_BARCODE_UPCE_REQUEST            = 0x02;   //设置码制为UPC-E
    final int SERVER_BARCODE_EAN13_JAN13_REQUEST     = 0x03;   //设置码制为EAN13/JAN13
    final int SERVER_BARCODE_EAN8_JAN8_REQUEST       = 0x04;   //设置码制为EAN8/JAN8
    final int SERVER_BARCODE_DISCRETE2T5_REQUEST     = 0x05;   //设置码制为DISCRETE2T5
    final int SERVER_BARCODE_INTERLEAVED2T5_REQUEST   = 0x06;  //设置码制为INTERLEAVED2T5
    final int SERVER_BARCODE_CODABAR_REQUEST         = 0x07;   //设置码制为CODABAR(包括ABC和NW7) 
    final int SERVER_BARCODE_CODE11_REQUEST          = 0x0A;   //设置码制为CODE11
    final int SERVER_BARCODE_MSI_REQUEST             = 0x0B;   //设置码制为MSI
    final int SERVER_BARCODE_UPCE1_REQUEST           = 0x0C;   //设置码制为UPCE1
     
    final int SERVER_DECODER_REVISION_REQUEST  = 0xA3; //获取解码器版本和型号信息的请求
    final int SERVER_DECODER_REVISION_RESPONSE =   0xA4; //设备回复上位机0xA3请求的响应包
    final int SERVER_DECODER_AIMOFF_REQUEST    =   0xC4; //关闭Aim指示灯请求
    final int SERVER_DECODER_AIMON_REQUEST     =   0xC5; //开启Aim指示灯请求
    /**
     * SERVER_HOST_REQUEST and SERVER_PARAM_RESPONSE are both 0xC6. Packet's checks against
     * SERVER_HOST_REQUEST, which add the beep byte and count it in the length, therefore also
     * apply to an opcode meant as SERVER_PARAM_RESPONSE.
     */
    final int SERVER_HOST_REQUEST              =   0xC6; //上位机开启解码器请求
    final int SERVER_VALUES_REQUEST            =   0xC7; //上位机设置扫描参数包
    final int SERVER_PARAM_RESPONSE            =   0xC6; //设备返回上位机的扫描解码的参数包
    /**
     * Packet's parser treats 0xD0 frames as having no beep, command id or data area of their own.
     */
    final int SERVER_SUCESS_RESPONSE           =   0xD0; //设备操作成功回复包
    final int SERVER_FAIL_RESPONSE             =   0xD1; //设备操作失败回复包 
    

    final int SERVER_LED_ON_REQUEST            =   0xE7; //开启LED灯请求
    final int SERVER_LED_OFF_REQUEST          =   0xE8; //关闭LED灯请求
     
    final int SERVER_START_DECODER_REQUEST     =   0xE4; //上位机开启解码器请求（无参数数据）
    final int SERVER_DISABLE_DECODER_REQUEST          =   0xEA; //关闭解码器请求（无数据请求）
    final int SERVER_ENABLE_DECODER_REQUEST       =   0xE9; //自动开启解码器请求      
    final int SERVER_DECODER_SLEEP_REQUEST        =   0xEB; //解码器休眠请求
     
    final int SERVER_DECODER_TRIGGER_REQUEST   =   0x8A; //触发一次扫描解码请求
    final int SERVER_DISABLE_ALLCODE_REQUEST   =   0xC9; //关闭解码器所有码制请求
    final int SERVER_STOP_DECODER_REQUEST      =   0xE5; //上位机停止解码器请求（无参数数据） 

    final int SERVER_FACTORY_MODE              =   0xC8; //设置解码器出厂设置请求
    final int SERVER_POWER_MODE_REQUEST        =   0x80; //设置解码器电源模式请求
    final int SERVER_OVERTIME_MODE_REQUEST     =   0x92; //设置解码器超时模式请求

    final int SERVER_DECODER_CAPABILITES_REQUEST  = 0xD3; //获取解码器码制扫描能力请求
    final int SERVER_DECODER_CAPABILITES_RESPONSE = 0xD4; //获取解码器码制扫描能力响应
     
    final int SERVER_BARCODE_BOOKLAND_EAN_REQUEST  = 0x53; //ISBN码
    /**
     * These values need two bytes, unlike the single-byte values above.
     */
    final int SERVER_BARCODE_GS1DATABAR_REQUEST    = 0xF052; //GSDatabar(RSS)系列码制
    final int SERVER_BARCODE_CHINESE2T5_REQUEST    = 0xF098; //CHINESE2T5码制
    final int SERVER_BARCODE_KOREAN3T5_REQUEST     = 0xF145; //KOREAN3T5码制
    final int SERVER_BARCODE_MATRIX2T5_REQUEST     = 0xF16A; //MATRIX2T5码制
     
    final int SERVER_LIGHT_EFFECT_REQUEST          = 0xF1E8; //设置扫描指示灯请求

    /**
     * Shares 0x00 with SERVER_DISABLE_REQUEST.
     */
    final int NONE                             =   0x00; 
}
