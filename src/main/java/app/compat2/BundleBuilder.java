/*
 * Builds an Android Bundle from Kotlin name/value pairs, choosing the typed put call for each
 * value from its runtime class. One static method walks the pairs in order. A value that fits no
 * supported type throws IllegalArgumentException, so no partly filled Bundle is returned. A later
 * pair whose key is already used replaces the earlier value, as Bundle puts do.
 */
package app.compat2;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Size;
import android.util.SizeF;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

import kotlin.Pair;

/**
 * Construct a new Bundle from a set of name/value pairs.
 */
public final class BundleBuilder {
    public static final Bundle bundleOf(Pair<String, ? extends Object>... pairArr) {
        // The Bundle is presized to the number of pairs; duplicate keys only leave it with spare
        // room.
        Bundle bundle = new Bundle(pairArr.length);
        for (Pair<String, ? extends Object> pair : pairArr) {
            String str2 = pair.getFirst();
            Object obj = pair.getSecond();
            // A null value is stored as a null String under its key, so the key is still present
            // in the result.
            if (obj == null) {
                bundle.putString(str2, (String) null);
            } else if (obj instanceof Boolean) {
                bundle.putBoolean(str2, ((Boolean) obj).booleanValue());
            } else if (obj instanceof Byte) {
                bundle.putByte(str2, ((Number) obj).byteValue());
            } else if (obj instanceof Character) {
                bundle.putChar(str2, ((Character) obj).charValue());
            } else if (obj instanceof Double) {
                bundle.putDouble(str2, ((Number) obj).doubleValue());
            } else if (obj instanceof Float) {
                bundle.putFloat(str2, ((Number) obj).floatValue());
            } else if (obj instanceof Integer) {
                bundle.putInt(str2, ((Number) obj).intValue());
            } else if (obj instanceof Long) {
                bundle.putLong(str2, ((Number) obj).longValue());
            } else if (obj instanceof Short) {
                bundle.putShort(str2, ((Number) obj).shortValue());
            } else if (obj instanceof Bundle) {
                // Bundle is tested before Parcelable because a Bundle is itself Parcelable; moving
                // the Parcelable test up would send nested bundles through putParcelable.
                bundle.putBundle(str2, (Bundle) obj);
            } else if (obj instanceof CharSequence) {
                // Plain String values land here, since String implements CharSequence and there is
                // no separate String branch.
                bundle.putCharSequence(str2, (CharSequence) obj);
            } else if (obj instanceof Parcelable) {
                bundle.putParcelable(str2, (Parcelable) obj);
            } else if (obj instanceof boolean[]) {
                // Primitive arrays are tested before Object[] and Serializable, because every Java
                // array is Serializable and would otherwise be caught by the later Serializable
                // branch.
                bundle.putBooleanArray(str2, (boolean[]) obj);
            } else if (obj instanceof byte[]) {
                bundle.putByteArray(str2, (byte[]) obj);
            } else if (obj instanceof char[]) {
                bundle.putCharArray(str2, (char[]) obj);
            } else if (obj instanceof double[]) {
                bundle.putDoubleArray(str2, (double[]) obj);
            } else if (obj instanceof float[]) {
                bundle.putFloatArray(str2, (float[]) obj);
            } else if (obj instanceof int[]) {
                bundle.putIntArray(str2, (int[]) obj);
            } else if (obj instanceof long[]) {
                bundle.putLongArray(str2, (long[]) obj);
            } else if (obj instanceof short[]) {
                bundle.putShortArray(str2, (short[]) obj);
            } else if (obj instanceof Object[]) {
                // For object arrays the element type decides the call: Parcelable first, then
                // String before CharSequence so that a String[] uses putStringArray. For example,
                // an Integer[] falls through to putSerializable, while an array of a
                // non-Serializable class throws.
                Class<?> componentType = obj.getClass().getComponentType();
                // An array class always has a component type, so this check does not fail on this
                // path.
                Intrinsics.checkNotNull(componentType);
                if (Parcelable.class.isAssignableFrom(componentType)) {
                    bundle.putParcelableArray(str2, (Parcelable[]) obj);
                } else if (String.class.isAssignableFrom(componentType)) {
                    bundle.putStringArray(str2, (String[]) obj);
                } else if (CharSequence.class.isAssignableFrom(componentType)) {
                    bundle.putCharSequenceArray(str2, (CharSequence[]) obj);
                } else if (!Serializable.class.isAssignableFrom(componentType)) {
                    throw new IllegalArgumentException("Illegal value array type " + componentType.getCanonicalName()
                            + " for key \"" + str2 + "\"");
                } else {
                    bundle.putSerializable(str2, (Serializable) obj);
                }
            } else if (obj instanceof Serializable) {
                // Non-array Serializable values such as enums land here; IBinder, Size and SizeF
                // are reached only when the value is not Serializable.
                bundle.putSerializable(str2, (Serializable) obj);
            } else if (obj instanceof IBinder) {
                // Binder and size values are handed to helper classes instead of being put
                // directly.
                BinderHelper.putBinder(bundle, str2, (IBinder) obj);
            } else if (obj instanceof Size) {
                SizeHelper.putSize(bundle, str2, (Size) obj);
            } else if (!(obj instanceof SizeF)) {
                // Any other value type stops the whole build, and the message names the class and
                // the key.
                throw new IllegalArgumentException("Illegal value type " + obj.getClass().getCanonicalName()
                        + " for key \"" + str2 + "\"");
            } else {
                SizeHelper.putSizeF(bundle, str2, (SizeF) obj);
            }
        }
        return bundle;
    }
}
