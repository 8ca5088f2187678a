/*
 * Serializable envelope for a flow definition: code, message and success wrap a ProcessJson, whose
 * node list is the ordered sequence ProcessManager walks, along with global components, a node
 * list and avatar settings.
 */
package com.pelnerex.localrec.lib.model;

import com.pelnerex.ai.commonlib.bean.FlowNodeListVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：流程json结构
 */

public class ProcessNodeV3 implements Serializable {
    public String code;
    public ProcessJson data;
    public String message;
    public String success;

    /**
     * An inner, non-static class, so each instance belongs to an enclosing ProcessNodeV3. Its
     * identity strings default to "-1" unless they are assigned.
     */
    public class Componentg implements Serializable {
        public String ccode = "-1";//能力code
        public String cdesc = "-1";//能力描述
        public String cname = "-1";//能力名称
        public String cid = "-1";//能力id

        public String businessRoleNum;
        public String businessRoleName;
        public String ctype;
        public String failurePrompt;
        public String variableName;//变量名
        public String frequency;
        public String cexecP;//执行机制
        public String crepeatC;//重试策略
        public List<VoiceTextData> rules;
    }

    public class ImageFile implements Serializable {
        public String fileId;//图片id
        public int fileType;//图片类型
    }

    public class ProcessJson implements Serializable {
        /**
         * ProcessManager.getCurrentBroadCast returns this as is, so -1 means the mode was never
         * set.
         */
        public int isBroadCast = -1;//该流程播报方式
        public String pdesc;
        public String pid;
        public String pname;
        public String pcode;
        public String processBid;//流程bid
        public List<Node> node;
        public List<Componentg> componentg;
        public List<FlowNodeListVo> nodeList;
        public VirtualPortrait merchantVirtualPortraitParam;
    }


    //虚拟形象信息
    public static class VirtualPortrait implements Serializable {
        /**
         * These defaults apply to every new instance and stay unless the fields are assigned
         * afterwards.
         */
        public int bid = 0;//虚拟形象bid
        public int position = 1;//虚拟形象类型
        public int sex = 2;//虚拟形象性别
        public int speechRate = 100; //语速
        public int status = 1; //虚拟形象状态
        public int volume = 50;//音量
        public int voice = 1; //声纹
        public String anchorType;
        public String name;//虚拟形象名
        public String remark; //虚拟形象备注
        public ArrayList<ImageFile> fileList;
    }
}
