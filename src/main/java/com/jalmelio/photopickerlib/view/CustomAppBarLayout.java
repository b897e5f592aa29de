/*
 * Wraps AppBarLayout's drawable-state creation. Before delegating, it reads the private
 * mTmpStatesArray field by reflection, and if the field is null it clears the field's final bit
 * and stores a new two-element array. Any exception along the way, including from the superclass
 * call, is printed and answered with a two-element zero array instead of being thrown.
 */
package com.jalmelio.photopickerlib.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class CustomAppBarLayout extends AppBarLayout {

    public CustomAppBarLayout(Context context) {
        super(context);
    }

    public CustomAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] is;
        try {
            // getValue walks up from the runtime class, so it finds the field declared in
            // AppBarLayout. It also returns null when the field is not found, in which case
            // modifyTmpStatesArray throws NoSuchFieldException into the catch below.
            int[] mTmpStatesArrayOrg = (int[]) getValue(this, "mTmpStatesArray");
            if (mTmpStatesArrayOrg == null) {
                modifyTmpStatesArray();
            }
            is = super.onCreateDrawableState(extraSpace);
        } catch (Exception e) {
            e.printStackTrace();
            is = new int[2];
        }
        //mTmpStatesArray 为空时可能导致空指针 异常时返回空int数组处理
        return is;
    }

    /**
     * 去掉 mTmpStatesArray 的 final 修饰，并为其赋一个新数组
     */
    private void modifyTmpStatesArray() throws Exception {
        //获取Field对象
        Field field = AppBarLayout.class.getDeclaredField("mTmpStatesArray");
        // 禁止访问安全
        field.setAccessible(true);
        Field modifiersField;
        try {
            // Tries accessFlags first and falls back to modifiers, so whichever name the running
            // Field class declares is used. If neither exists, the exception reaches
            // onCreateDrawableState's catch.
            modifiersField = Field.class.getDeclaredField("accessFlags");
        } catch (Exception e) {
            modifiersField = Field.class.getDeclaredField("modifiers");
        }
        modifiersField.setAccessible(true);
        // Clearing the FINAL bit lets the set below replace the final field instead of throwing
        // IllegalAccessException.
        modifiersField.set(field, field.getModifiers() & ~Modifier.FINAL);
        int[] array = new int[2];
        field.set(this, array);
    }

    /**
     * Returns null for a null object, an empty name, a field found in no class below Object, or a
     * field whose value is null. Callers cannot tell these cases apart. Lookup failures in each
     * class are swallowed before moving to its superclass.
     */
    public static Object getValue(Object object, String fieldName) throws Exception {
        if (object != null && !TextUtils.isEmpty(fieldName)) {
            Class<?> clazz = object.getClass();
            while (clazz != Object.class) {
                try {
                    final Field field = clazz.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    return field.get(object);
                } catch (Exception e) {
                    clazz = clazz.getSuperclass();
                }
            }
        }
        return null;
    }
}
