package tokenization.service.emoji.dto;

/** An emoji with its name and its Unicode emoji group (category) and subgroup (subcategory). */
public class Emoji {
	private final String name;
	private final String category;
	private final String subcategory;

	public Emoji(String name, String category, String subcategory) {
		this.name = name;
		this.category = category;
		this.subcategory = subcategory;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public String getSubcategory() {
		return subcategory;
	}
}
