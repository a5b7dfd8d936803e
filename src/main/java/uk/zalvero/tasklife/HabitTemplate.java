package uk.zalvero.tasklife;

/** 
 * Simple data structure to give starting points for user to edit.
 */
public class HabitTemplate {
	/**
	 * Holds just a name and a question, with no counts or target.
	 */
	public String name;
	public String question;
	
	public HabitTemplate(String name, String question){
		this.name = name;
		this.question = question;
	}
}
