package com.pelnerex.ai.commonlib.bean;

import java.util.HashMap;

/**
 * A node of a flow (ProcessNodeV3.nodeList), kept with all the fields the server sent, so that
 * it goes back to the server as it came.
 */
public class FlowNodeListVo extends HashMap<String, Object> {
}
