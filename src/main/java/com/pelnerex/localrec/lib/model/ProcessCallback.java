package com.pelnerex.localrec.lib.model;

/**
 * Step handlers for the node flow. Each receives the Component being run and a Node, and
 * implementations must provide every method.
 */
public interface ProcessCallback
{
    /**
     * show the OCR UI, execute OCR Interface
     */
    void showOCRService(Node.Component component, Node node);

    /**
     * show the OCR UI,Back side of the ID card
     */
    void showIDCardBack(Node.Component component, Node node);

    /**
     * show the ID card UI,front side shooting of the ID card
     */
    void showIDCardFront(Node.Component component, Node node);

    /**
     * show the Contract UI
     */
    void showContract(Node.Component component, Node node);

    void downCAFile(Node.Component component, Node node);

    void showOCRBusService(Node.Component component, Node node);

    void contrastFace(Node.Component component, Node node);

    /**
     * The text is passed in separately from the component, so the caller picks what is spoken.
     */
    void broadcastTTSAndWord(String text, Node.Component component, Node node);

    void showQuestion(Node.Component component, Node node);

    void checkRemark(Node.Component component, Node node);

    void checkSignAction(Node.Component component, Node node);

    void frameDetection(Node.Component component, Node node);

    void signName(Node.Component component, Node node);

    void signCustomName(Node.Component component, Node node);

    void checkTouchLight(Node.Component component, Node node);

    void broadcastTTS(String text, Node.Component component, Node node);

    void showASRService(Node.Component component, Node node);

    void broadcastTTSAndAnswer(String broadcastTxt, Node.Component component, Node node);

    /**
     * when the interactive component is out of the index bounds of the list
     */
    void finishIndexOutOfBoundsException();

    /**
     * finish ends the whole flow. finishNode ends only the given node, and
     * finishIndexOutOfBoundsException covers running past the component list.
     */
    void finish();

    void finishNode(Node.Component currentComponent, Node currentNode);

    /**
     * isDiscourse tells discourse components apart from the other component state changes.
     */
    void stateChange(Node.Component currentComponent, boolean isDiscourse);
}
