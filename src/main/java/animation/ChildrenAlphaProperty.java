package animation;

import android.util.Property;
import android.view.ViewGroup;

import com.belrivia.collector.R;

/**
 * Property for setting the alpha of all child views of a {@link ViewGroup}. This property holds the
 * value as a tag on the parent and applies it to the alpha value of each child when set.
 */
public final class ChildrenAlphaProperty extends Property {
	public static final ChildrenAlphaProperty CHILDREN_ALPHA = new ChildrenAlphaProperty(Float.class, "childrenAlpha");

	public ChildrenAlphaProperty(Class valueType, String str) {
		super(valueType, str);
	}

	@Override
	public final Object get(Object obj) {
		Float f = (Float) ((ViewGroup) obj).getTag(R.id.mtrl_internal_children_alpha_tag);
		// With no tag stored yet, the children are reported as fully opaque (1.0).
		return f == null?Float.valueOf(1.0F):f;
	}

	@Override
	public final void set(Object obj, Object obj2) {
		float f;
		ViewGroup viewgroup = (ViewGroup) obj;
		f = (float) (Float) obj2;
		// The value is kept as a tag so get() returns it. Children added after this call keep
		// their own alpha until the property is set again.
		viewgroup.setTag(R.id.mtrl_internal_children_alpha_tag, Float.valueOf(f));
		int i = 0;
		for(int k = viewgroup.getChildCount(); i < k; i++)
			viewgroup.getChildAt(i).setAlpha(f);

		return;
	}
}
