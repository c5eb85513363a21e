package com.vellatro.tuner.string;

/**
 * MVP Contract
 */
public interface StringContract {

    /**
     * View side of the string tuner.
     */
    interface StringView {
        /**
         * 更新刻度盘的表针位置
         *
         * @param offset -1~1
         * @param state  0 匹配 1不匹配 2没有信号
         */
        void updateScale(double offset, int state);

        /**
         * 显示当前弦的指示器
         */
        void showIndicator();

        /**
         * 隐藏指示器
         */
        void hideIndicator();

        /**
         * 隐藏所有弦的指示器
         */
        void hideAllIndicators();

        /**
         * 更新吉他弦的名称
         */
        void updateStringNames();

        /**
         * 安排自动切换
         */
        void scheduleAutoSwitch();

        /**
         * 判断是否为自动识别模式
         *
         * @return Boolean
         */
        boolean isAutoMode();

        /**
         * 选中指定位置的吉他弦
         * @param index 下标位置
         */
        void selectStringView(int index);
    }

    /**
     * Presenter side. Both methods are called from the view when a string is selected or the
     * display is reset.
     */
    interface StringPresenter {

        void selectString(int position);

        void resetState();
    }
}
