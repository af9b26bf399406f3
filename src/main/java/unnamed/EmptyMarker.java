package unnamed;

// Package-private empty marker interface (no methods)
interface EmptyMarker {}
