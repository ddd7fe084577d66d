/*
 * Default builder factory, exposed as ManufactureBuilder.FACTORY; each call returns a fresh
 * builder.
 */
package app.model;

final class ManufactureBuilderFactory implements Manufacture.ManufactureBuilder.BuilderFactory {
	@Override
	public Manufacture.ManufactureBuilder create() {
		return new Manufacture.ManufactureBuilder();
	}
}
