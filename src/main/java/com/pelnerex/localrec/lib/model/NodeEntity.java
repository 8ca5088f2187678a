/*
 * Mutable model for one node: it holds a position, a status, a sum and a finish count, a name and
 * a reload flag, plus a list of NodeChildEntity entries that each hold a name, a status and a
 * reload state. Everything is read and written through getters and setters with no checks, and
 * toString dumps the node together with its children.
 */
package com.pelnerex.localrec.lib.model;

import java.util.List;

public class NodeEntity
{

    private int nodePosition;
    private int status;
    private int nodeSum;
    private int finish;
    private String nodeName;
    /**
     * Exposed through isReload and setReload, but toString leaves this field out, so its value
     * does not show up in that output.
     */
    private boolean isReload;

    private List<NodeChildEntity> nodeChildEntities;

    public int getFinish()
    {
        return finish;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list show up in this
     * entity; it is null until setNodeChildEntities is called.
     */
    public List<NodeChildEntity> getNodeChildEntities()
    {
        return nodeChildEntities;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public int getNodePosition()
    {
        return nodePosition;
    }

    public int getNodeSum()
    {
        return nodeSum;
    }

    public int getStatus()
    {
        return status;
    }

    public boolean isReload()
    {
        return isReload;
    }

    public void setFinish(int finish)
    {
        this.finish = finish;
    }

    public void setNodeChildEntities(List<NodeChildEntity> nodeChildEntities)
    {
        this.nodeChildEntities = nodeChildEntities;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public void setNodePosition(int nodePosition)
    {
        this.nodePosition = nodePosition;
    }

    public void setNodeSum(int nodeSum)
    {
        this.nodeSum = nodeSum;
    }

    public void setReload(boolean reload)
    {
        isReload = reload;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    @Override
    public String
    toString()
    {
        // Children print through their own toString; for example, a child with status 3 and name
        // "a" appears as NodeChildEntity{status=3, nodeName='a'}.
        return "NodeEntity{" +
            "nodePosition=" + nodePosition +
            ", status=" + status +
            ", nodeSum=" + nodeSum +
            ", finish=" + finish +
            ", nodeName='" + nodeName + '\'' +
            ", nodeChildEntities=" + nodeChildEntities +
            '}';
    }

    /**
     * NodeChildEntity is static nested, so children can be created without a parent NodeEntity
     * instance.
     */
    public static class NodeChildEntity
    {

        private int status;
        /**
         * Starts at 0 and is not shown by toString, unlike status and nodeName.
         */
        private int reloadState = 0;

        public String
        getNodeName()
        {
            return nodeName;
        }

        public int getReloadState()
        {
            return reloadState;
        }

        public int getStatus()
        {
            return status;
        }

        public void setNodeName(String nodeName)
        {
            this.nodeName = nodeName;
        }

        public void setReloadState(int reloadState)
        {
            this.reloadState = reloadState;
        }

        public void setStatus(int status)
        {
            this.status = status;
        }

        @Override
        public String
        toString()
        {
            return "NodeChildEntity{" +
                "status=" + status +
                ", nodeName='" + nodeName + '\'' +
                '}';
        }

        private String nodeName;

    }
}
