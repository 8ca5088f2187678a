package com.pelnerex.localrec.lib.model;

import com.pelnerex.ai.commonlib.module.MsxfSignInfoInterf;

import java.io.Serializable;
import java.util.List;

/**
 * Node-specific parameters. Each node type normally fills only its matching detail object, so
 * callers should expect the others to be null.
 */
public class PeriodData implements Serializable {

  /** 角色标识，如agent客服代表  **/
  public String role;
  /** 该节点的质检模式  **/
  public int qualityType;

  /** ASR节点业务参数 **/
  public AsrNodeDetail asrNodeDetail;
  /** TTS节点业务参数 **/
  public TtsNodeDetail ttsNodeDetail;
  /** 数字人播放节点 **/
  public MediaNodeDetail mediaNodeDetail;
  /** 证书节点 **/
  public CertNodeDetail certNodeDetail;
  /** 合同签署节点 **/
  public ContractSignNodeDetail contractSignNodeDetail;

  /**
   * All detail classes here are non-static inner classes. Serializing one writes its enclosing
   * PeriodData as well, and each needs an outer instance to be created.
   */
  public class AsrNodeDetail implements Serializable {

    /** 启动asr的模式，0录音开始时启动，1点录音按钮启动，2自定义  **/
    public int executeType;
    /** 失败提示语  **/
    public String failurePrompt;
    /** 最大失败次数  **/
    public int failTimes;
    /** ASR目的说明  **/
    public String defaultText;

    /**
     * A different class from CertNodeDetail.Rule despite the same simple name. Refer to it
     * qualified when both are used. Its executeType is separate from the outer executeType and has
     * its own meaning.
     */
    public class Rule implements Serializable {

      public String title;
      /** 启动asr的模式，目前只用checkbox 2多选  **/
      public int executeType;
      public String answer; // 未作用
      /** 引导话术  **/
      public String guideLanguage; // 多次失败时再播放引导话术
      /** asr目的类型 1无，2有，3转接人工，4重播一次，5服务相关，6中止服务  **/
      public int purposeType;
    }

    public List<Rule> rules;
  }

  public class TtsNodeDetail implements Serializable {

    /** TTS合成用的TEXT  **/
    public String content;
    /** TTS上屏媒体内容  **/
    public String screenContent;
  }

  public class MediaNodeDetail implements Serializable {

    /** 名称ID  **/
    public String fileId;
    /** 名称  **/
    public String fileName;

    /** 广告文件类型 1视频，2音频，3图片 4数字人 **/
    public int fileType;
    /** 音频文件URL **/
    public String fileUrl;
    /** 视频文件URL **/
    public String videoUrl;
    /** 视频文件ID **/
    public String videoFileId;
    /** 视频文件名称  **/
    public String videoFileName;

    /** 0关闭|1展示  **/
    public int subtitleSwitch;
    /** 字幕类型  **/
    public String subtitleContent;
    /** 字幕说明  **/
    public String subtitle;
    /** 0否|1播放后上浮 **/
    public int isBroadCast;
    /** 0正常播放|1倍速（暂停录音） **/
    public int broadcastMode;
  }

  public class CertNodeDetail implements Serializable {

    /** 0示例图 1四用户新版双证 2四用户老版双证(四用户双证) 3四用户夹头证书 4五用户双证(五用户双证) 5五用户夹头证书  **/
    public int certType;
    /** 失败提示语  **/
    public String failMessage;
    /** 认证失败最大次数  **/
    public int failTimes;

    /**
     * The count in times applies to each prompt entry separately.
     */
    public class Rule implements Serializable {

      /** 该提示语url的播放提示次数  **/
      public int times;
      /** 提示语url  **/
      public String promptMessage;
      /** 提示语播放方式 0提示语一直播放 1播报 2升起  **/
      public int promptType;
    }

    public List<Rule> rules;
  }

  /**
   * signContent is the only field here given a non-zero default. It is 1 when an instance is built
   * through its constructor.
   */
  public class ContractSignNodeDetail implements Serializable {

    /** 合同ID  **/
    public String contractFileId;
    /** 合同名称  **/
    public String contractFileName;
    /** 是否打开文档0关1开  **/
    public int documentShow;
    /** P2P是否强制全文阅读 0不强制 1强制 **/
    public int documentSign;
    /** 是否签署文档 0无 1签 **/
    public int signContent = 1;
    /** 是否签署角色 0无 1签代签(双代理多代理)  **/
    public int signMode;
    /** 合同展示方式 0左右 1上下 横屏  **/
    public int signLocation;
    /** 向左偏移  **/
    public int signDeviationX;
    /** 向上偏移  **/
    public int signDeviationY;
    /** 多签展示方式 0分类 1所有  **/
    public int executeType;

    public String keyword;

    /**
     * 风险提示
     */
    public String riskTips;
    /**
     * 签字风险提示
     */
    public String transBoardTips;

    /** 签署角色列表  **/
    public List<ContractSignRole> contractSignRoleList;

    /**
     * Adapts the c_-prefixed fields to MsxfSignInfoInterf. The interface getters return
     * c_htmlPromptMessage and c_signState, not fields with the interface names.
     */
    public class ContractSignRole implements Serializable, MsxfSignInfoInterf {

      /** 是否签字 0未签名 1已签名 **/
      public int c_signState;
      public String c_htmlPromptMessage;
      /** 角色标识 **/
      public String roleNum;
      /** ASR提示 **/
      public String promptMessage;
      /** ASR提示 **/
      public String keyWord;
      /** sign节点详情 **/
      public String sign;

      @Override public String getHtmlPromptMessage() {
        return c_htmlPromptMessage;
      }

      @Override public String getRoleNum() {
        return roleNum;
      }

      @Override public String getSign() {
        return sign;
      }

      @Override public int getSignState() {
        return c_signState;
      }

      /**
       * Writes c_signState. Use 0 for unsigned and 1 for signed, as listed on the field.
       */
      @Override public void setSignState(int signState) {
        this.c_signState = signState;
      }

      @Override public void copyFrom(MsxfSignInfoInterf signInfo) {

      }
    }
  }
}
