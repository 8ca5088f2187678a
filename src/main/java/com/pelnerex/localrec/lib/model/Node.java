/*
 * Serializable tree in which a Node carries its own fields plus a list of Component entries, and
 * each Component points to a Data record and a PeriodData block of per-component parameters. All
 * fields are public and are read and written directly, with no accessors or checks.
 */
package com.pelnerex.localrec.lib.model;

import com.pelnerex.ai.commonlib.bean.Paper;

import java.io.Serializable;
import java.util.List;

public class Node implements Serializable
{
    public long bsNodeBid;
    public String nid;
    public String nname;     // 这里当作业务请求ID
    public String ndesc;
    public String ncode;
    public String nexecAuto;// 节点是否自动执行
    public int nType; // 0=正常节点, 1=单独罗盘(请求前后 播放语音),2=罗盘+TTS 3=罗盘右滑返回数字
    public int aiStatusSuccess;//需要返回ai的节点状态true 则为成功 false 为失败
    public List<Component> component;
    public Paper paper;
    public boolean isReload;
    public int status;   //界面显示状态 (0:开始做  1：删掉  2：没有提交  3：已经提交)
    public int norder;

    /**
     * Component is static nested, so it can be made without a Node; its data field, however, needs
     * a Node instance, because Data is an inner class.
     */
    public static class Component implements Serializable
    {

        @Override
        public String
        toString()
        {
            // Lists most fields but leaves out reloadState and aiStatusSuccess, so those two never
            // appear in this output.
            return "Component{" +
                "bsAbilityDiscourseBid=" + bsAbilityDiscourseBid +
                ", ccode='" + ccode + '\'' +
                ", ctype='" + ctype + '\'' +
                ", data=" + data +
                ", cdesc='" + cdesc + '\'' +
                ", cname='" + cname + '\'' +
                ", crepeatC='" + crepeatC + '\'' +
                ", corder=" + corder +
                ", cexecP='" + cexecP + '\'' +
                ", cid='" + cid + '\'' +
                ", status=" + status +
                ", path='" + path + '\'' +
                ", periodData=" + periodData +
                '}';
        }

        public long bsAbilityDiscourseBid;
        public String ccode;    //业务节点代码
        public String ctype;//业务节点步骤类型
        public Data data;
        public String cdesc;
        public String cname;
        public int corder; //顺序
        public String cexecP;//代表从服务器 返回的json 中定位功能点
        public String cid;
        public int status;    //界面显示状态 (0:开始做  1：删掉  2：没有提交  3：已经提交)0  1  //执行时状态
        public int reloadState = 0;    //是否需要重做 （0：不重做  1：重做）
        public String path;
        public int aiStatusSuccess;
        public String crepeatC;//代表循环节点
        //功能节点个性化参数
        public PeriodData periodData;

    }


    /**
     * Data is an inner class, not a static one, so it is created as node.new Data() and keeps a
     * hidden reference to that Node; serializing a Data therefore also serializes its whole
     * enclosing Node.
     */
    public class Data implements Serializable
    {
        public String did;    //节点ID
        public String dcode;  //业务节点code
        public String dname;
        public String dsid;
        public String dquesttion;
        public String dtype;
        public String disAuto;
        public String dref;  //功能节点独有的节点ID
        public String dvideoUrl;
        public String dfileUrl;
        public List<String> answerExample; //答案示例
        public List<String> rules;
        public String wordlibBid;
        public List<String> wordList;
        public String role;
        public String roleName;
        public String fileId;        //签名合同ID
        public String fileName;        //签名合同文件名
    }
}
