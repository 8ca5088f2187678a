/*
 * Runs a flow of nodes, each holding an ordered list of components. Starting from a position, each
 * step sends the current component to one ProcessCallback method based on its ccode, and
 * doNextNode later records the outcome and moves to the next component or node. The position (node
 * index, component index, component count, the finished flag and the replay flag) lives in static
 * fields, so every instance shares it, while the callback and the TTS folder belong to the
 * instance. setProcessNode must run first to load the nodes and reset their statuses, and a
 * callback must be set before anything is dispatched. The remarkProcess and reStart methods move
 * the position back and dispatch again, and the query methods scan statuses, where 2 marks
 * success, 3 failure, 1 in progress and 0 reset.
 */
package com.pelnerex.localrec.lib.model;

import android.util.Log;

import com.pelnerex.ai.commonlib.utils.AIUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.localrec.lib.util.MediaPlayerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 流程处理类
 **/
public class ProcessManager {
    private final String TAG = ProcessManager.class.getSimpleName();
    //流程节点信息
    private static ProcessNodeV3 mProcessNode;

    //当前节点
    private static int CURRNT_NODE;
    //上一次执行的节点
    private static int BEFORE_NODE;
    //节点总数
    private static int CURRNT_NODE_SIZE;
    //当前节点上的能力
    private static int CURRNT_NODE_COMPONENT;
    //上一次执行的能力
    private static int BEFORE_NODE_COMPONENT;
    //当前节点上的能力总数
    private static int CURRNT_NODE_COMPONENT_SIZE;
    //流程是否结束
    private static boolean FISH_STATE = false;
    //判断重播时前一个或当前是否需要跳转
    private static boolean IS_PREVIOUS_NODE = false;

    /**
     * Same list object as mProcessNode.data.node, assigned in setProcessNode, so status changes
     * made here show up in getNodes, getFirstReloadNode and the other queries that read
     * mProcessNode.
     */
    private static List<Node> mNodes;

    //流程处理监听接口
    private ProcessCallback mProcessCallback;

    //TTS音频文件目录
    private String mPath;

    /**
     * Two %s slots: the first takes "pcode_nid_ncode" and the second takes the component's bid as
     * a Long, so pcode "P1", nid "3", ncode "N2" and bid 17 give "tts-P1_3_N2-17.wav".
     */
    private String mFileNameFormat = "tts-%s-%s.wav";

    /**
     * Created lazily by getInstance and cleared by setInstanceNUll, but clearing it does not touch
     * the static position fields, so a new instance resumes from the same node and component.
     */
    private static ProcessManager mInstance;

    public static ProcessManager getInstance() {
        if (mInstance == null) {
            mInstance = new ProcessManager();
        }
        return mInstance;
    }

    /**
     * Returns true while the flow is unfinished. After it has finished, it returns true a single
     * time, when the replay flag set by remarkProcess is on and the current component is ASR, and
     * it clears the flag so that exception cannot repeat.
     */
    private boolean isContinue() {
        boolean flag = !FISH_STATE;
        if (FISH_STATE) {
            if (IS_PREVIOUS_NODE && AIUtils.isASR(mNodes.get(CURRNT_NODE).component.get(CURRNT_NODE_COMPONENT).ccode)) {
                flag = true;
                IS_PREVIOUS_NODE = false;
            }
        }

        return flag;
    }


    /**
     * Clears the finished flag and dispatches whatever position the static fields hold, which is
     * node 0 and component 0 right after setProcessNode. Both the node and the component are
     * marked in progress before dispatch.
     */
    public void startProcess() {
        FISH_STATE = false;
        if (mNodes == null) {
            return;
        }

        //从当前节点开始
        Node node = mNodes.get(CURRNT_NODE);
        node.status = 1;

        MsLog.i(TAG, "开始按顺序执行流程");

        //判断节点中是否有子能力
        if (node.component != null && node.component.size() > 0) {
            Node.Component component = node.component.get(CURRNT_NODE_COMPONENT);
            component.status = 1;
            checkCapacity(node, component);
        } else {
            //没有则直接进行普通控件提示操作用户进行下一步
            checkCapacity(node, null);

        }
    }


    /**
     * Returns silently when there is no callback. Question nodes (nType 2) go to showQuestion even
     * with a null component, and a null component on any other node counts as a node with nothing
     * to run, so it completes at once through doNextNode(true).
     */
    public void checkCapacity(Node node, Node.Component component) {
        if (node == null || mProcessCallback == null) {
            return;
        }

        //判断当前节点类型
        if (node.nType == 2) {
            mProcessCallback.showQuestion(component, node);
            return;
        }

        if (component == null) {
            doNextNode(true);
            return;
        } else {
            // Reports the component as active before dispatch; doNextNode reports it inactive with
            // stateChange(..., false) once the node's last component completes.
            mProcessCallback.stateChange(component, true);
        }


        MsLog.i(TAG, "开始执行第" + (CURRNT_NODE + 1) + "个节点的第" + (CURRNT_NODE_COMPONENT + 1) + "/" + node.component.size()
                + "个能力:" + component.cid);


        String ccode = component.ccode;
        if (AIUtils.isTTS(ccode)) {

            // The audio file is looked up by name in the folder taken from MsFileUtils in
            // setProcessNode, so the name must match exactly how the TTS files were saved.
            String pcode = mProcessNode.data.pcode;
            String fileName = String.format(mFileNameFormat, pcode +
                    "_" + node.nid + "_" + node.ncode, Long.valueOf(component.bsAbilityDiscourseBid));
            String audioFile = new File(mPath, fileName).getAbsolutePath();
            mProcessCallback.broadcastTTS(audioFile, component, node);
        } else if (AIUtils.isASR(ccode)) {

            mProcessCallback.showASRService(component, node);
        } else if (AIUtils.isBLCard(ccode)) {
            mProcessCallback.showOCRBusService(component, node);
        } else if (AIUtils.isFaceCompare(ccode)) {
            mProcessCallback.contrastFace(component, node);
        } else if (AIUtils.isAntiCheat(ccode)) {
            mProcessCallback.checkRemark(component, node);
        } else if (AIUtils.isFaceDetect(ccode)) {
            mProcessCallback.frameDetection(component, node);
        } else if (AIUtils.isIdCardFront(ccode)) {
            mProcessCallback.showIDCardBack(component, node);
        } else if (AIUtils.isIdCardBack(ccode)) {
            mProcessCallback.showIDCardFront(component, node);
        } else if (AIUtils.isDownloadAllFile(ccode)) {
            mProcessCallback.showContract(component, node);
        } else if (AIUtils.isCAUserSignatureCode(ccode)) {
            mProcessCallback.signCustomName(component, node);
        } else if (AIUtils.isSendSignature(ccode)) {
            mProcessCallback.signName(component, node);
        } else if (AIUtils.isQA(ccode)) {
            mProcessCallback.showQuestion(component, node);
        } else if (AIUtils.isTouchLight(ccode)) {
            mProcessCallback.checkTouchLight(component, node);
        } else if (AIUtils.isSignatureTouch(ccode)) {
            mProcessCallback.checkSignAction(component, node);
        } else {
            mProcessCallback.checkSignAction(component, node);
        }

    }

    /**
     * Called by the UI when the current component ends. It records the outcome, moves forward one
     * component, closes the node when its components run out, and then dispatches the next
     * component through checkCapacity, or calls finish.
     */
    public void doNextNode(boolean isSuccess) {
        // While MediaPlayerUtil's player is still playing, the call is dropped with no state
        // change, so the caller must call again after playback ends or the flow stalls.
        if (MediaPlayerUtil.getMediaPlayer().isPlaying()) {
            MsLog.w(TAG, "doNextNode() 正在播放中，不能执行下一个节点，当前正在执行第" + (CURRNT_NODE + 1) + "个节点的第" + (CURRNT_NODE_COMPONENT + 1));
            return;
        }
        // Records where the flow was before advancing; reStartBeforeProcess reads these to replay
        // the step that came just before the current one.
        BEFORE_NODE = CURRNT_NODE;
        BEFORE_NODE_COMPONENT = CURRNT_NODE_COMPONENT;
        if (CURRNT_NODE >= mNodes.size()) {
            return;
        }
        try {
            if (mNodes.get(CURRNT_NODE).component != null) {
                if (mNodes.get(CURRNT_NODE).component.size() > CURRNT_NODE_COMPONENT) {
                    // The component is marked 2 on success or 3 on failure, and reloadState 1 is
                    // set in both cases.
                    if (isSuccess) {
                        mNodes.get(CURRNT_NODE).component.get(CURRNT_NODE_COMPONENT).status = 2;
                    } else {
                        mNodes.get(CURRNT_NODE).component.get(CURRNT_NODE_COMPONENT).status = 3;
                    }
                    mNodes.get(CURRNT_NODE).component.get(CURRNT_NODE_COMPONENT).reloadState = 1;
                }

            }
            //取下一个能力
            CURRNT_NODE_COMPONENT = CURRNT_NODE_COMPONENT + 1;
            // For example, with 3 components, finishing index 2 makes the index 3, which equals
            // the size, so the node closes. A node with no component list has size 0, so it closes
            // on its first call.
            if (CURRNT_NODE_COMPONENT >= CURRNT_NODE_COMPONENT_SIZE) {
                // 该节点已执行完毕，取下一个节点 CURRNT_NODE
                if (checkState()) {
                    mNodes.get(CURRNT_NODE).status = 2;
                } else {
                    mNodes.get(CURRNT_NODE).status = 3;
                }

                mNodes.get(CURRNT_NODE).isReload = true;
                Node me = mNodes.get(CURRNT_NODE);
                // The index is now one past the end, so index - 1 is the component that just
                // finished; a node without components passes null.
                Node.Component mComponent = me.component != null && !me.component.isEmpty() ? me.component.get(CURRNT_NODE_COMPONENT - 1) : null;
                mProcessCallback.finishNode(mComponent, me);
                mProcessCallback.stateChange(mComponent, false);

                // If the flow had already finished before a retry, the retried node closes and the
                // flow ends again without moving on to later nodes.
                if (FISH_STATE) {
                    mProcessCallback.finish();
                    return;
                }

                //取下一个节点
                CURRNT_NODE = CURRNT_NODE + 1;
                // Running past the last node sets the finished flag, which later retries read
                // through isContinue.
                if (CURRNT_NODE >= mNodes.size()) {
                    //流程结束
                    FISH_STATE = true;
                    //已经是最后一个节点
                    mProcessCallback.finish();
                    return;
                }
                //标记节点状态
                mNodes.get(CURRNT_NODE).status = 1;

                //从第一个能力开始执行
                CURRNT_NODE_COMPONENT = 0;
                //能力总数
                CURRNT_NODE_COMPONENT_SIZE = getComponents(CURRNT_NODE) != null ? getComponents(CURRNT_NODE).size() : 0;

            }

            // This is reached only when the finished flag was already true, which happens only
            // after a retry rewound a finished flow. Unless isContinue grants its one-time ASR
            // pass, the current node is graded and the flow ends instead of continuing.
            if (!isContinue()) {
                if (checkState()) {
                    mNodes.get(CURRNT_NODE).status = 2;
                } else {
                    mNodes.get(CURRNT_NODE).status = 3;
                }
                mProcessCallback.finish();
                return;
            }


            //按顺序执行节点
            Node node = mNodes.get(CURRNT_NODE);
            Node.Component componentNext = null;
            if (node.component != null && node.component.size() > 0) {
                //获取能力
                componentNext = node.component.get(CURRNT_NODE_COMPONENT);
                //标记能力状态
                mNodes.get(CURRNT_NODE).component.get(CURRNT_NODE_COMPONENT).status = 1;
            }

            checkCapacity(node, componentNext);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            MsLog.e(TAG, "doNextNode() 流程异常:" + e.toString());
            mProcessCallback.finishIndexOutOfBoundsException();
        }

    }

    /**
     * 从指定节点的第一个能力重新执行
     */
    public void remarkProcess(int reloadNodePos) {
        // Restarts a whole node from its first component, resetting every component's status to 0.
        // A negative position, such as -1 from getFirstReloadNode, is stored and the method
        // returns without dispatching. The node is assumed to have a component list.
        CURRNT_NODE = reloadNodePos;
        if (CURRNT_NODE < 0) {
            return;
        }
        //标记节点状态
        mNodes.get(reloadNodePos).status = 1;

        Node node = mNodes.get(CURRNT_NODE);

        //从第一个能力开始执行
        CURRNT_NODE_COMPONENT = 0;

        //能力总数
        CURRNT_NODE_COMPONENT_SIZE = getComponents(CURRNT_NODE).size();

        Iterator<Node.Component> iterator = mNodes.get(CURRNT_NODE).component.iterator();
        while (iterator.hasNext()) {
            Node.Component component = iterator.next();
            component.status = 0;
        }

        Node.Component componentNext = node.component.get(CURRNT_NODE_COMPONENT);

        checkCapacity(node, componentNext);
    }

    /**
     * 断流重新开始
     */
    public void remarkProcess() {
        // Marks the current component failed (3) and reruns it through the two-argument overload.
        // A negative node index or a node without components ends the flow through
        // finishIndexOutOfBoundsException.
        if (CURRNT_NODE < 0|| mNodes.get(CURRNT_NODE).component == null) {
            mProcessCallback.finishIndexOutOfBoundsException();
        } else {
            Node me = mNodes.get(CURRNT_NODE);
            Node.Component mComponent = me.component != null ? me.component.get(CURRNT_NODE_COMPONENT) : null;
            mComponent.status = 3;
            remarkProcess(CURRNT_NODE, CURRNT_NODE_COMPONENT);
        }
    }

    /**
     * ASR服务失败或者拍摄失败的
     *
     * @param remarkNode    重新执行的节点
     * @param reloadAbility 重新执行的能力
     */
    public void remarkProcess(int remarkNode, int reloadAbility) {
        // Retries one component of a node. If it is an ASR component and the component directly
        // before it is TTS, the flow rewinds to the TTS so the prompt plays again. For example,
        // with [TTS, ASR] and reloadAbility 1, the position becomes 0, the TTS gets reloadState 2,
        // and the replay flag is set so isContinue lets the ASR run even if the flow had finished.
        // The finished flag itself is not cleared here.
        CURRNT_NODE = remarkNode;
        if (CURRNT_NODE < 0) {
            MsLog.e(TAG, "remarkProcess Exception:CURRNT_NODE < 0");
            mProcessCallback.finishIndexOutOfBoundsException();
            return;
        }

        if (mNodes.get(CURRNT_NODE).component == null) {
            MsLog.e(TAG, "doNextNode() 流程异常: component null");
            mProcessCallback.finishIndexOutOfBoundsException();
            return;
        }
        Log.e("测试", "重新执行的节点--->" + CURRNT_NODE + "---" + CURRNT_NODE_COMPONENT + "---" + reloadAbility);

        // The failing component is tagged reloadState 1 before any rewind, so it stays tagged even
        // when the TTS before it is the one that plays next.
        mNodes.get(CURRNT_NODE).component.get(reloadAbility).reloadState = 1;
        if (AIUtils.isASR(mNodes.get(CURRNT_NODE).component.get(reloadAbility).ccode)) {
            if (reloadAbility > 0) {
                //1.判断前一个子能力是不是TTS
                if (AIUtils.isTTS(mNodes.get(CURRNT_NODE).component.get(reloadAbility - 1).ccode)) {
                    CURRNT_NODE_COMPONENT = reloadAbility - 1;
                    IS_PREVIOUS_NODE = true;
                    mNodes.get(CURRNT_NODE).component.get(CURRNT_NODE_COMPONENT).reloadState = 2;
                } else {
                    CURRNT_NODE_COMPONENT = reloadAbility;
                    IS_PREVIOUS_NODE = false;
                }
            } else {
                CURRNT_NODE_COMPONENT = reloadAbility;
                IS_PREVIOUS_NODE = false;
            }
        } else {
            CURRNT_NODE_COMPONENT = reloadAbility;
            IS_PREVIOUS_NODE = false;
        }
        mNodes.get(CURRNT_NODE).status = 1;
        Node node = mNodes.get(CURRNT_NODE);

        //能力总数
        CURRNT_NODE_COMPONENT_SIZE = getComponents(CURRNT_NODE).size();
        mNodes.get(CURRNT_NODE).component.get(CURRNT_NODE_COMPONENT).status = 1;

        Node.Component componentNext = node.component.get(CURRNT_NODE_COMPONENT);

        checkCapacity(node, componentNext);
    }


    public List<ProcessNodeV3.Componentg> getGlobalNodes() {
        ProcessNodeV3.ProcessJson data;
        if (mProcessNode != null && (data = mProcessNode.data) != null) {
            return data.componentg;
        }

        return null;
    }

    public List<Node> getNodes() {
        ProcessNodeV3.ProcessJson data;
        if (mProcessNode != null && (data = mProcessNode.data) != null) {
            return data.node;
        }

        return null;
    }

    /**
     * Checks only mProcessNode, not its data field, and reads the position straight from the
     * loaded list.
     */
    public List<Node.Component> getComponents(int pos) {
        if (mProcessNode != null) {
            return mProcessNode.data.node.get(pos).component;
        }

        return null;
    }

    public void setProcessCallback(ProcessCallback processCallback) {
        mProcessCallback = processCallback;
    }

    /**
     * The TTS folder is set even when the data is null, and the method then returns leaving the
     * earlier node list and position in place.
     */
    public void setProcessNode(ProcessNodeV3 processNode) {
        mProcessNode = processNode;
        mPath = MsFileUtils.getTtsFolder();


        if (mProcessNode == null || mProcessNode.data == null) {
            MsLog.e(TAG, "设置的流程数据为空!");
            return;
        }

        mNodes = mProcessNode.data.node;

        cleanNodeState();

        // With an empty node list, CURRNT_NODE keeps its previous value, while the component index
        // still resets to 0 and the count to 0.
        if (mNodes != null && mNodes.size() > 0) {
            CURRNT_NODE = 0;
            CURRNT_NODE_SIZE = mNodes.size();
        }
        CURRNT_NODE_COMPONENT = 0;
        CURRNT_NODE_COMPONENT_SIZE = mNodes != null && mNodes.size() > 0 && getComponents(CURRNT_NODE) != null ? getComponents(CURRNT_NODE).size() : 0;

        MsLog.i(TAG, "流程信息设置成功, 获取总节点数:" + (mNodes != null ? mNodes.size() : 0));
    }


    /**
     * Sets every node and component status to 0. Reload markers (isReload, reloadState) are left
     * as they are.
     */
    public void cleanNodeState() {
        if (mNodes != null) {
            Iterator<Node> iterator = mNodes.iterator();
            while (iterator.hasNext()) {
                Node node = iterator.next();
                node.status = 0;
                List<Node.Component> components = node.component;
                if (components != null && components.size() > 0) {
                    Iterator<Node.Component> componentIterator = components.iterator();
                    while (componentIterator.hasNext()) {
                        Node.Component component = componentIterator.next();
                        component.status = 0;

                    }
                }
            }
        }

    }


    /**
     * 获取节点名称
     *
     * @return 当前节点名称
     */
    public String getCurrentNodeName() {
        // Returns null when nothing is loaded and "" for a null entry. It reads the shared node
        // index directly, so a negative index left by remarkProcess(int) reaches mNodes.get.
        if (mNodes == null)
            return null;
        Node node = mNodes.get(CURRNT_NODE);
        return node != null ? node.nname : "";
    }

    /**
     * True only if every component of the current node has status 2; a node with no component list
     * counts as successful.
     */
    private boolean checkState() {
        if (mNodes.get(CURRNT_NODE).component != null) {
            Iterator<Node.Component> iterator = mNodes.get(CURRNT_NODE).component.iterator();
            while (iterator.hasNext()) {
                Node.Component component = iterator.next();
                if (component.status != 2) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Collects the cname of each component that is not status 2, but only inside nodes that are
     * not status 2. A failed component in a node marked successful is not listed, and duplicate
     * names are kept.
     */
    public List<String> getNodeFailName() {
        List<String> failNames = new ArrayList<>();
        if (mProcessNode != null) {
            ProcessNodeV3.ProcessJson data = mProcessNode.data;
            if (data != null) {
                Iterator<Node> iterator = data.node.iterator();
                while (iterator.hasNext()) {
                    Node node = iterator.next();
                    if (node.status != 2) {
                        Iterator<Node.Component> componentIterator = node.component.iterator();
                        while (componentIterator.hasNext()) {
                            Node.Component component = componentIterator.next();
                            if (component.status != 2) {
                                failNames.add(component.cname);
                            }
                        }
                    }
                }
            }
        }

        return failNames;
    }

    /**
     * 获取首个需要重新测试的节点
     */
    public int getFirstReloadNode() {
        // Index of the first node whose status is not 2, or -1 when all succeeded or nothing is
        // loaded. remarkProcess(int) treats -1 as a no-op.
        if (mProcessNode != null) {
            ProcessNodeV3.ProcessJson data = mProcessNode.data;
            if (data != null) {
                for (int i = 0; i < data.node.size(); i++) {
                    if (data.node.get(i).status != 2) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 获取首个需要重新测试的子节点
     */
    public int getFirstReloadChildNode() {
        // Walks the nodes that are not status 2 and returns the index of the first non-successful
        // component within that node. A failed node whose components are all 2 is skipped, and -1
        // means none was found.
        if (mProcessNode != null) {
            ProcessNodeV3.ProcessJson data = mProcessNode.data;
            if (data != null) {
                Iterator<Node> iterator = data.node.iterator();
                while (iterator.hasNext()) {
                    Node node = iterator.next();
                    if (node.status != 2) {
                        for (int i = 0; i < node.component.size(); i++) {
                            if (node.component.get(i).status != 2) {
                                return i;
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 判断所有的节点是否执行成功
     *
     * @return 全部成功返回true
     */
    public boolean checkAllNodeSuccess() {
        // Returns false when no data is loaded, so callers cannot tell "nothing loaded" from "a
        // node failed".
        if (mProcessNode != null) {
            ProcessNodeV3.ProcessJson data = mProcessNode.data;
            if (data != null) {
                Iterator<Node> iterator = data.node.iterator();
                while (iterator.hasNext()) {
                    Node node = iterator.next();
                    if (node.status != 2) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 获取起始节点
     *
     * @return 第一个节点
     */
    public Node getFirstNode() {
        if (mProcessNode != null) {
            ProcessNodeV3.ProcessJson data = mProcessNode.data;
            if (data != null) {
                if (data.node != null && data.node.size() > 0) {
                    return mProcessNode.data.node.get(0);
                }
            }
        }
        return null;
    }

    //断流支持：重新执行当前能力
    public void reStartProcess() {
        // Reruns the current component in place without advancing or touching the recorded
        // previous position. A node without a component list is ignored.
        if (mNodes.get(CURRNT_NODE).component != null) {
            Node.Component component = mNodes.get(CURRNT_NODE).component.get(CURRNT_NODE_COMPONENT);
            component.status = 1;


            Node node = mNodes.get(CURRNT_NODE);

            checkCapacity(node, node.component != null ? node.component.get(CURRNT_NODE_COMPONENT) : null);
        }

    }

    //重新测试时候，预览界面查看问题后，返回界面继续操作的情况
    public void reStartProcessExcludePDFAndSign() {
        // Used when coming back from a preview screen. A current step of contract download or CA
        // signature is left alone so it is not restarted, and any other component is rerun.
        if (mNodes.get(CURRNT_NODE).component != null) {

            Node.Component component = mNodes.get(CURRNT_NODE).component.get(CURRNT_NODE_COMPONENT);
            //协议查阅、签名时不重新执行
            if (AIUtils.isCAUserSignatureCode(component.ccode) ||
                    AIUtils.isDownloadAllFile(component.ccode)) {
                MsLog.d(TAG, "阅读合同或者签字中...");
            } else {
                reStartProcess();
            }
        }
    }

    //断流重新操作：
    public void reStartBeforeProcess() {
        // Replays the step recorded by the last doNextNode if it was TTS and the current component
        // is not the first in its node. For example, with [TTS, ASR], finishing the TTS records
        // (n, 0) and moves to (n, 1), so this call resets the ASR to 0 and plays the TTS again
        // with reloadState 2. Unlike remarkProcess, it does not set the replay flag. Otherwise it
        // reruns the current component.
        if (mNodes.get(CURRNT_NODE).component != null) {
            if (mNodes.get(CURRNT_NODE).component.get(CURRNT_NODE_COMPONENT) != null) {
                Log.e("测试", "当前节点的位置--" + CURRNT_NODE + "   " + BEFORE_NODE + "   " + BEFORE_NODE_COMPONENT);
                //1、如果当前ASR不是第一个，前一个是TTS则执行TTS
                if (CURRNT_NODE_COMPONENT != 0 && AIUtils.isTTS(mNodes.get(BEFORE_NODE).component.get(BEFORE_NODE_COMPONENT).ccode)) {
                    mNodes.get(CURRNT_NODE).component.get(CURRNT_NODE_COMPONENT).status = 0;
                    // Node statuses are swapped only when the recorded step lies in a different
                    // node from the current one.
                    if (CURRNT_NODE != BEFORE_NODE) {
                        mNodes.get(CURRNT_NODE).status = 0;
                        mNodes.get(BEFORE_NODE).status = 1;
                    }
                    mNodes.get(BEFORE_NODE).component.get(BEFORE_NODE_COMPONENT).status = 1;
                    mNodes.get(BEFORE_NODE).component.get(BEFORE_NODE_COMPONENT).reloadState = 2;
                    Node node = mNodes.get(BEFORE_NODE);
                    Node.Component mComponent = node.component != null ? node.component.get(BEFORE_NODE_COMPONENT) : null;

                    //切换到前一个能力
                    CURRNT_NODE = BEFORE_NODE;
                    CURRNT_NODE_COMPONENT = BEFORE_NODE_COMPONENT;

                    CURRNT_NODE_COMPONENT_SIZE = getComponents(CURRNT_NODE) != null ? getComponents(CURRNT_NODE).size() : 0;

                    checkCapacity(node, mComponent);

                } else {
                    //2、如果当前ASR是第一个，或者ASR的前一个节点不是TTS则执行当前节点。
                    Log.e("测试", "如果当前ASR节点是第一个或者ASR的前一个节点不是TTS，则执行当前节点");
                    reStartProcess();
                }
            }

        }

    }

    public static void setInstanceNUll() {
        mInstance = null;
    }

    /**
     * 获取当前流程的播报方式
     *
     * @return 播报方式
     */
    public int getCurrentBroadCast() {
        // Reads the loaded data with no null check, so it needs setProcessNode to have been called
        // with non-null data; it returns -1 when the field was never set.
        return mProcessNode.data.isBroadCast;
    }

    public ProcessNodeV3.ProcessJson getProcess() {
        if (mProcessNode != null) {
            ProcessNodeV3.ProcessJson data = mProcessNode.data;
            if (data != null) {
                return data;
            }
        }
        return null;
    }

}
