/*
 * Supplies a grid of text cells, rows by columns, that PromptDialog.setText2 reads.
 */
package ru.jalberen.utils;

public interface PromptBaseParamsAdapter {
    int getRows();
    int getCols();
    String getText(int row, int col);
}
